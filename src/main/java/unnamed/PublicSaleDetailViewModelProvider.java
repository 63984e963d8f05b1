/*
 * Asks PublicSaleModule for the public-sale detail view-model factory, passing the application,
 * the data source and the wallet repository through, and rejects a null result.
 */
package unnamed;

import dagger.internal.Preconditions;

import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public final class PublicSaleDetailViewModelProvider implements Factory<PublicSaleDetailViewModelFactory> {

    public static PublicSaleDetailViewModelFactory provide(PublicSaleModule module,
                                                           MainApplication app,
                                                           KeystoreImporter publicSaleDataSource,
                                                           WalletRepository walletRepository) {
        PublicSaleDetailViewModelFactory factory = module.provideViewModelFactory(
                app,
                publicSaleDataSource,
                walletRepository);
        // A null from the module throws NullPointerException with this message instead of reaching
        // callers.
        Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
        return factory;
    }
}
