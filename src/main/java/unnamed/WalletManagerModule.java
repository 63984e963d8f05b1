/*
 * Builds the wallet manager screen's objects from one WalletService: a data source and a saver,
 * each wrapping that service, which the view model factory then takes together with the
 * application.
 */
package unnamed;

import com.brilefen.wallet.model.main.viewmodel.WalletManagerViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the wallet manager screen needs.
 */
public class WalletManagerModule {
    public WalletDataSource provideAccountRepository(WalletService walletService) {
        return new WalletDataSource(walletService);
    }

    public WalletSaver provideUserRepository(WalletService walletService) {
        return new WalletSaver(walletService);
    }

    /**
     * Takes the objects the two methods above make; each call creates new instances, so nothing is
     * shared unless the caller passes the same ones.
     */
    public WalletManagerViewModelFactory provideViewModelFactory(MainApplication application, WalletDataSource walletSource,
                                                                 WalletSaver walletSaver) {
        return new WalletManagerViewModelFactory(application, walletSource, walletSaver);
    }
}
