package unnamed;

import java.math.BigInteger;

/**
 * The r value of an ECDSA signature, encoded as an ASN.1 INTEGER.
 */
public class SignatureValue extends Asn1Integer {
    /**
     * Holds only r; encoding is left to Asn1Integer.
     */
    public SignatureValue(BigInteger r) {
        super(r);
    }
}
