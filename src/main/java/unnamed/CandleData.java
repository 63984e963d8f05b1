/*
 * Groups candle data sets and sums their entries for the chart.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Candle-stick chart data: one or more data sets of entries.
 */
public class CandleData {
    public final List<ChartDataSet<ChartEntry>> dataSets;

    public CandleData(List<ChartDataSet<ChartEntry>> dataSets) {
        // A null list becomes an empty one, so the counts return 0 instead of failing.
        this.dataSets = dataSets != null ? dataSets : new ArrayList<ChartDataSet<ChartEntry>>();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ChartDataSet<ChartEntry> getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (ChartDataSet<ChartEntry> set : dataSets) {
            // Adds up each set's own entry count.
            count += set.getEntryCount();
        }
        return count;
    }
}
