/*
 * Holds a private-key scalar with its curve parameters, calling curveParams.validatePrivateScalar
 * on it before the field is set.
 */
package unnamed;

import java.math.BigInteger;

public class PrivateKeyParams extends KeyParameters {
    public final BigInteger privateKey;

    public PrivateKeyParams(BigInteger privateKey, CurveParams curveParams)
    {
        super(true, curveParams);
        curveParams.validatePrivateScalar(privateKey);
        this.privateKey = privateKey;
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }
}
