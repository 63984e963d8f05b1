// Stand-in for MPAndroidChart's LineData (not served for AndroidX): the data sets of a line chart.
package unnamed;

import java.util.List;

public class ChartLineData {
    public List<ChartDataSet> dataSets;

    public ChartLineData(List<ChartDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ChartDataSet> getDataSets() {
        return dataSets;
    }
}
