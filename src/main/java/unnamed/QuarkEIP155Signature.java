package unnamed;

import org.web3j.crypto.Sign;

/**
 * An ECDSA signature (v, r, s) whose v carries the chain id as EIP-155 asks.
 */
public class QuarkEIP155Signature extends Sign.SignatureData {

    /**
     * Nothing is checked or converted here; v must already be in EIP-155 form.
     */
    public QuarkEIP155Signature(byte v, byte[] r, byte[] s) {
        super(v, r, s);
    }
}
