package unnamed;

/**
 * Size and orientation of a decoded image.
 */
public interface ImageInfo {
    /**
     * These give the size in pixels; the rotation is given on its own by getOrientation.
     */
    int getWidth();

    int getHeight();

    /**
     * Rotation in degrees: 0, 90, 180 or 270.
     */
    int getOrientation();
}
