package unnamed;

/**
 * A view made of parts that each have their own id, e.g. spans of a text.
 */
public interface TouchTargetView {
    /**
     * The id of the part at the given local point.
     */
    int getTouchTargetId(float touchX, float touchY);
}
