// Stand-in for MPAndroidChart's LineDataSet (not served for AndroidX): the points of one line and
// how it is drawn.
package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class ChartLineDataSet extends ChartDataSet<Entry> {
    public float lineWidth = 1f;
    public int color = Color.BLUE;
    public int highLightColor = Color.BLUE;
    public float highlightLineWidth = 0.5f;
    public boolean drawCircles = true;
    public boolean drawFilled;
    public int fillColor = Color.BLUE;

    public ChartLineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * Stores the width as given, unlike MPAndroidChart, which clamps it and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setHighlightLineWidth(float width) {
        this.highlightLineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        this.drawFilled = enabled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
