package unnamed;

import org.bouncycastle.crypto.params.ECKeyParameters;

/**
 * An elliptic-curve key, public or private, with the domain parameters it belongs to.
 */
public class KeyParameters extends ECKeyParameters {
    public KeyParameters(boolean isPrivate, CurveParams params) {
        super(isPrivate, params);
    }

    public CurveParams getDomainParams() {
        // The cast holds because the constructor accepts only CurveParams as the domain.
        return (CurveParams) getParameters();
    }
}
