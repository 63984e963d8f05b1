/*
 * Supplies a WealthListViewModelFactory by asking the given module for one and refusing a null
 * result.
 */
package unnamed;

import dagger.internal.Preconditions;
import com.brilefen.wallet.model.wealth.viewmodel.WealthListViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public final class WealthViewModelFactoryProvider implements
        Factory<WealthListViewModelFactory> {

    public static WealthListViewModelFactory provideWealthListViewModelFactory(
            WealthModule instance, MainApplication application) {
        // Dagger's checkNotNull throws a NullPointerException with the given message if the module
        // returns null.
        WealthListViewModelFactory factory = instance.provideWealthListViewModelFactory(application);
        Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
        return factory;
    }
}
