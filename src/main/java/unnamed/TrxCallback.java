/*
 * Maps protobuf numbers 0 and 1 to resource constants and back; UNRECOGNIZED gives no number.
 */
package unnamed;

import com.google.protobuf.Internal;

/**
 * TRON resource a freeze is for: BANDWIDTH (0) or ENERGY (1).
 */
public enum TrxCallback implements Internal.EnumLite {
    BANDWIDTH(0),
    ENERGY(1),
    UNRECOGNIZED(-1);

    public final int value;

    TrxCallback(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        // Asking UNRECOGNIZED for its -1 throws instead of returning it.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static TrxCallback forNumber(int value) {
        switch (value) {
            case 0: return BANDWIDTH;
            case 1: return ENERGY;
            // Any other number, -1 included, gives null rather than UNRECOGNIZED, so callers must
            // check for null.
            default: return null;
        }
    }
}
