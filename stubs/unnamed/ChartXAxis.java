// Stand-in for MPAndroidChart's XAxis (not served for AndroidX).
package unnamed;

public class ChartXAxis extends ChartAxis {
    /**
     * Has only two of MPAndroidChart's five positions.
     */
    public enum Position {
        TOP, BOTTOM
    }

    public Position position = Position.TOP;
    public boolean avoidFirstLastClipping;

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }
}
