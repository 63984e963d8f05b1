// Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served for AndroidX).
package unnamed;

import com.github.mikephil.charting.data.Entry;

public interface ChartValueSelectedListener {
    void onValueSelected(Entry e, ChartHighlight h);

    void onNothingSelected();
}
