package unnamed;

import com.brilefen.wallet.model.main.viewmodel.EditWalletViewModelFactory;

/**
 * Nothing is cached here: the wallet saver is built anew on each call, and the wallet service is
 * the app-wide one.
 */
public class WalletEditModule {

    /**
     * Depends on the objects returned by the two methods below.
     */
    public EditWalletViewModelFactory provideEditWalletViewModelFactory(WalletService walletService, WalletSaver walletSaver) {
        return new EditWalletViewModelFactory(walletService, walletSaver);
    }

    public WalletService provideWalletCoordinator(WalletService walletService, KeyService walletStorage) {
        return walletService;
    }

    public WalletSaver provideWalletAccessor(WalletService walletService) {
        return new WalletSaver(walletService);
    }
}
