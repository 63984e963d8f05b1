/*
 * A mutable box holding a layout node's position and size as floats.
 */
package unnamed;

/**
 * Computed position and size of a layout node.
 */
public class LayoutValue {
    public float left;
    public float top;
    public float width;
    public float height;

    public LayoutValue(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Gives an independent copy, so changing the copy's fields leaves this one untouched.
     */
    public LayoutValue copy() {
        return new LayoutValue(left, top, width, height);
    }

    @Override
    public String toString() {
        return "LayoutValue{left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + "}";
    }
}
