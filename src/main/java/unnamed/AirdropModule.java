package unnamed;

import com.brilefen.wallet.model.airdorp.viewmodel.AirdropViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class AirdropModule {
    public AirdropViewModelFactory provideViewModelFactory(MainApplication application) {
        // Each call builds a new factory bound to the given application.
        return new AirdropViewModelFactory(application);
    }
}
