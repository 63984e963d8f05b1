package unnamed;

import com.brilefen.wallet.model.wealth.viewmodel.WealthListViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class WealthModule {
    /**
     * A new factory on every call; the module keeps no instance.
     */
    public WealthListViewModelFactory provideWealthListViewModelFactory(MainApplication application) {
        return new WealthListViewModelFactory(application);
    }
}
