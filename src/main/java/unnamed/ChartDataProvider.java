package unnamed;

/**
 * What a chart renderer needs to know of the chart it draws.
 */
public interface ChartDataProvider {
    /**
     * Lower and upper bounds of the y axis that values are drawn between.
     */
    float getYChartMin();

    float getYChartMax();

    int getMaxVisibleCount();
}
