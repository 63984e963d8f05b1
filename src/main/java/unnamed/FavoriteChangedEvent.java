package unnamed;

import com.brilefen.wallet.model.market.bean.Market;

/**
 * Posted when a coin is added to (action 100) or removed from (action 101) the favourites.
 */
public class FavoriteChangedEvent {
    public Market market;
    /**
     * 100 for added, 101 for removed; stays 0 until setAction is called.
     */
    public int action;

    public FavoriteChangedEvent(Market market) {
        this.market = market;
    }

    public Market getMarket() {
        return market;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
