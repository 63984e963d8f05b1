package unnamed;

import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;

/**
 * Injector for MarketCoinDetailsActivity, with a builder interface for the same type.
 */
public interface MarketCoinDetailsSubcomponent extends Presenter<MarketCoinDetailsActivity> {
    interface MarketCoinDetailsSubcomponentBuilder extends Presenter.Factory<MarketCoinDetailsActivity> {
    }
}
