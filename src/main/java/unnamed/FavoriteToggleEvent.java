package unnamed;

import com.brilefen.wallet.model.market.bean.Market;

/**
 * Posted when a coin is taken off the favourites list from the favourites tab itself.
 */
public class FavoriteToggleEvent {
    /**
     * Carries no action; this event only means removal.
     */
    public Market market;

    public FavoriteToggleEvent(Market market) {
        this.market = market;
    }

    public Market getMarket() {
        return market;
    }
}
