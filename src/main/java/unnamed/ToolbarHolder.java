/*
 * Creates one shared RoundingOptions on the first getInstance call, rounded as a circle with zero
 * corner radius, and returns that same object afterwards.
 */
package unnamed;

public class ToolbarHolder {
    public static RoundingOptions instance;

    public static RoundingOptions getInstance() {
        if (instance  == null) {
            instance = new RoundingOptions();
            instance.setCornerRadius(0.0F);
            instance.setRoundAsCircle(true);
        }

        return instance;
    }
}
