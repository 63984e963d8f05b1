/*
 * Dagger factory helper that gets a MarketViewModelFactory from MarketModule for the given
 * application object, and throws on null because the provider is not marked nullable.
 */
package unnamed;

import dagger.internal.Preconditions;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public final class MarketViewModelFactoryProvider implements Factory<MarketViewModelFactory> {
    public static MarketViewModelFactory provideMarketViewModelFactory(MarketModule marketModule, MainApplication more) {
        MarketViewModelFactory marketViewModelFactory = marketModule.provideMarketViewModelFactory(more);
        Preconditions.checkNotNull(marketViewModelFactory, "Cannot return null from a non-@Nullable @Provides method");
        return marketViewModelFactory;
    }
}
