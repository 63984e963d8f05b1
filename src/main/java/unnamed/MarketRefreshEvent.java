package unnamed;

/**
 * Asks every market tab to reload its prices, e.g. after the currency changed.
 */
public class MarketRefreshEvent {
    public MarketRefreshEvent() {
    }
}
