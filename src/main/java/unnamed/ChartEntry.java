package unnamed;

/**
 * One point of a chart: x, y and optional attached data.
 */
public class ChartEntry {
    public float x;
    public float y;
    /**
     * Anything a caller attaches to the point; null when the two-argument constructor is used.
     */
    public Object data;

    public ChartEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public ChartEntry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
