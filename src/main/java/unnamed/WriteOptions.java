package unnamed;

/**
 * How a written image is rotated: a fixed angle in degrees, or by its own metadata.
 */
public class WriteOptions {
    /**
     * -1 is no multiple of 90, so it cannot clash with a real angle.
     */
    public static final int USE_METADATA = -1;

    public final int rotationAngle;

    public WriteOptions(int rotationAngle) {
        // Negative and large multiples pass unchanged: -90 and 450 are both accepted, not
        // normalised.
        if (rotationAngle != USE_METADATA && rotationAngle % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90: " + rotationAngle);
        }
        this.rotationAngle = rotationAngle;
    }

    public boolean useMetadata() {
        return rotationAngle == USE_METADATA;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }
}
