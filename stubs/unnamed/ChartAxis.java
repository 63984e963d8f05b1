// Stand-in for MPAndroidChart's AxisBase (not served for AndroidX): the look and range of one
// chart axis.
package unnamed;

import android.graphics.Color;

public class ChartAxis {
    public boolean enabled = true;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public int axisLineColor = Color.GRAY;
    public int gridColor = Color.GRAY;
    public float gridLineWidth = 1f;
    public int labelCount = 6;
    public boolean forceLabels;
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public float axisMinimum;
    public float axisMaximum;
    public boolean customRange;
    public float xOffset;
    public float yOffset;
    public ChartValueFormatter valueFormatter;
    /** Decimals used for labels; follows the range so that close values stay distinct. */
    public int decimals;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    /**
     * Stores the count as given, unlike MPAndroidChart, which clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    /**
     * Stores the size as given, unlike MPAndroidChart, which clamps it to between 6 and 24 and
     * converts it from dp to pixels.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
        this.customRange = true;
        computeDecimals();
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
        this.customRange = true;
        computeDecimals();
    }

    public void setXOffset(float offset) {
        this.xOffset = offset;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }

    public void setValueFormatter(ChartValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    public final void computeDecimals() {
        float step = labelCount > 1 ? Math.abs(axisMaximum - axisMinimum) / (labelCount - 1) : 0f;
        decimals = step <= 0f || step >= 1f ? 0 : (int) Math.ceil(-Math.log10(step));
    }
}
