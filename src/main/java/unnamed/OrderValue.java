package unnamed;

import java.math.BigInteger;

/**
 * The s value of an ECDSA signature, encoded as an ASN.1 INTEGER.
 */
public class OrderValue extends Asn1Integer {
    /**
     * Encoding is entirely Asn1Integer's; this type only names the s value.
     */
    public OrderValue(BigInteger s) {
        super(s);
    }
}
