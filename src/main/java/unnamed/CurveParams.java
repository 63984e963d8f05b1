package unnamed;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.crypto.params.ECDomainParameters;

import java.math.BigInteger;

/**
 * Domain parameters of an elliptic curve: the curve, its base point G, the order n of G and the
 * cofactor h.
 */
public class CurveParams extends ECDomainParameters {
    /**
     * Without h, ECDomainParameters takes the cofactor as 1.
     */
    public CurveParams(ECCurve curve, ECPoint g, BigInteger n) {
        super(curve, g, n);
    }

    public CurveParams(ECCurve curve, ECPoint g, BigInteger n, BigInteger h) {
        super(curve, g, n, h);
    }

    /**
     * The seed is only carried with the parameters; no curve arithmetic uses it.
     */
    public CurveParams(ECCurve curve, ECPoint g, BigInteger n, BigInteger h, byte[] seed) {
        super(curve, g, n, h, seed);
    }
}
