// Stand-in for MPAndroidChart's DefaultValueFormatter (not served for AndroidX): labels with
// thousand separators and a fixed number of decimals.
package unnamed;

import java.text.DecimalFormat;

public class DecimalChartValueFormatter extends ChartValueFormatter {
    public DecimalFormat format;

    public DecimalChartValueFormatter(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + b);
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
