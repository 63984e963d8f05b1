// Stand-in for MPAndroidChart's ValueFormatter (not served for AndroidX): turns an axis value
// into its label.
package unnamed;

public abstract class ChartValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
