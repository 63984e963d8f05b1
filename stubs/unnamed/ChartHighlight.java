// Stand-in for MPAndroidChart's Highlight (not served for AndroidX): the selected value and the
// pixel position where it is drawn.
package unnamed;

public class ChartHighlight {
    public float x;
    public float y;
    public float drawX;
    public float drawY;

    public ChartHighlight(float x, float y, float drawX, float drawY) {
        this.x = x;
        this.y = y;
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
