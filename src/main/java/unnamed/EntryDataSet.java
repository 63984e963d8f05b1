/*
 * A chart data set for ChartEntry values; both constructors defer to ChartDataSet.
 */
package unnamed;

import java.util.List;

/**
 * 保存{@link ChartEntry}对象的数据集
 *
 */
public class EntryDataSet extends ChartDataSet<ChartEntry> {

    public EntryDataSet() {
        super();
    }

    public EntryDataSet(List<ChartEntry> yVals) {
        super(yVals);
    }

}
