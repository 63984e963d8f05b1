package unnamed;

import com.brilefen.wallet.model.market.market.MarketCoinSearchActivity;

/**
 * Injector for MarketCoinSearchActivity, with a builder interface for the same type.
 */
public interface MarketCoinSearchSubcomponent extends Presenter<MarketCoinSearchActivity> {
    interface MarketCoinSearchSubcomponentBuilder extends Presenter.Factory<MarketCoinSearchActivity> {
    }
}
