/*
 * A chart data provider that also gives access to candle data.
 */
package unnamed;

public interface CandleDataProvider extends ChartDataProvider {

    CandleData getCandleData();
}
