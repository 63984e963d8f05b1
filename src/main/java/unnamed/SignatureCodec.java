package unnamed;

import org.web3j.crypto.Sign;

/**
 * Signatures of QuarkChain transactions, whose v is 27 or 28.
 */
public final class SignatureCodec {

    private SignatureCodec() {
    }

    /**
     * Only builds the web3j signature type from a single v byte and adds nothing else.
     */
    public static class Signature extends Sign.SignatureData {
        public Signature(byte v, byte[] r, byte[] s) {
            super(v, r, s);
        }
    }
}
