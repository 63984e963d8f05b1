package unnamed;

import java.util.ArrayList;

/**
 * A coin's price history over a time window: [timestamp, price] pairs as text, and the window's
 * first and last timestamps.
 */
public class CoinRange {
    /**
     * Each element is one [timestamp, price] pair as text; null until set.
     */
    public ArrayList<String[]> prices;
    public long from;
    public long to;

    public CoinRange() {
    }

    public ArrayList<String[]> getPrices() {
        return prices;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public void setPrices(ArrayList<String[]> prices) {
        this.prices = prices;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }
}
