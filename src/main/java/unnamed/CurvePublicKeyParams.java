package unnamed;

public class CurvePublicKeyParams extends KeyParameters {
    public final ECPoint publicPoint;

    public CurvePublicKeyParams(
            ECPoint point,
            CurveParams params) {
        super(false, params);

        // The stored point is the one returned by validatePoint, not the argument.
        this.publicPoint = params.validatePoint(point);
    }

    public ECPoint getPublicPoint() {
        return publicPoint;
    }
}
