// Stand-in for MPAndroidChart's Legend (not served for AndroidX).
package unnamed;

import android.graphics.Color;

public class ChartLegend {
    public enum Form {
        NONE, SQUARE, LINE
    }

    public Form form = Form.SQUARE;
    public int textColor = Color.BLACK;

    public void setForm(Form form) {
        this.form = form;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
