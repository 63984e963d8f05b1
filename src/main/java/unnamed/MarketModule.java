/*
 * Supplies a market view-model factory built around the given application; each call creates a new
 * factory.
 */
package unnamed;

import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public class MarketModule {

    public MarketViewModelFactory provideMarketViewModelFactory(MainApplication mApplication) {
        return new MarketViewModelFactory(mApplication);
    }
}
