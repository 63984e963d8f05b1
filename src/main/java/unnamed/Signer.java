package unnamed;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;

/**
 * A signer that is set up with a key, then gives the (r, s) signature of a message.
 */
public interface Signer {
    /**
     * Call this before generateSignature so the key is in place.
     */
    void init(boolean forSigning, CipherParameters param);

    /**
     * The result is the (r, s) pair, r first.
     */
    BigInteger[] generateSignature(byte[] message);
}
