package unnamed;

import com.selmedex.qpocket.model.btc.viewmodel.BitCoinAddressViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class BitCoinModule {
    /**
     * Builds a new factory on each call, bound to the application.
     */
    public BitCoinAddressViewModelFactory provideViewModelFactory(MainApplication application) {
        return new BitCoinAddressViewModelFactory(application);
    }
}
