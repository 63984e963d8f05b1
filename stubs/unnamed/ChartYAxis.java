// Stand-in for MPAndroidChart's YAxis (not served for AndroidX).
package unnamed;

public class ChartYAxis extends ChartAxis {
}
