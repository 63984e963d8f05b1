package unnamed;

/**
 * A view group that may keep a touch at the given local point for itself.
 */
public interface InterceptingView {
    /**
     * The point is in this view's own coordinates; true keeps the touch from its children.
     */
    boolean shouldIntercept(float touchX, float touchY);
}
