package unnamed;

import com.facebook.yoga.YogaConfig;

/**
 * Settings shared by the layout nodes made with it, kept in a Yoga config.
 */
public class YogaConfigBase {
    public final YogaConfig config = new YogaConfig();

    /**
     * Yoga rounds layout to the pixel grid this sets. For example, 3 rounds to thirds of a point.
     */
    public void setPointScaleFactor(float pixelsInPoint) {
        config.setPointScaleFactor(pixelsInPoint);
    }

    public void setUseWebDefaults(boolean useWebDefaults) {
        config.setUseWebDefaults(useWebDefaults);
    }
}
