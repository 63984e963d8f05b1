// Stand-in for MPAndroidChart's ChartTouchListener (not served for AndroidX): the kinds of touch
// gesture a chart reports.
package unnamed;

public abstract class ChartTouchListener {
    /**
     * Only NONE and DRAG, unlike MPAndroidChart, which also reports taps, zooms and flings.
     */
    public enum ChartGesture {
        NONE, DRAG
    }
}
