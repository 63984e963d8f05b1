package unnamed;

import com.brilefen.wallet.model.market.MarketFragment;

/**
 * Injector for MarketFragment, with a builder interface for the same type.
 */
public interface MarketFragmentSubcomponent extends Presenter<MarketFragment> {
    interface MarketFragmentSubcomponentBuilder extends Presenter.Factory<MarketFragment> {
    }
}
