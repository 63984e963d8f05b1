package unnamed;

import org.bouncycastle.math.ec.ECPoint;

public class CurvePublicKeyParams extends KeyParameters {
    public final ECPoint publicPoint;

    public CurvePublicKeyParams(
            ECPoint point,
            CurveParams params) {
        super(false, params);

        // The stored point is the one returned by validatePublicPoint, not the argument.
        this.publicPoint = params.validatePublicPoint(point);
    }

    public ECPoint getPublicPoint() {
        return publicPoint;
    }
}
