// Stand-in for MPAndroidChart's MPPointF (not served for AndroidX): an x/y offset in pixels.
package unnamed;

public class ChartOffset {
    public float x;
    public float y;

    public ChartOffset(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
