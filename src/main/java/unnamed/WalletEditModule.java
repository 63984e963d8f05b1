package unnamed;

import com.brilefen.wallet.model.main.viewmodel.EditWalletViewModelFactory;

/**
 * Every provide method builds a new object on each call. Nothing is cached here.
 */
public class WalletEditModule {

    /**
     * Depends on the objects returned by the two methods below.
     */
    public EditWalletViewModelFactory provideEditWalletViewModelFactory(WalletCoordinator walletCoordinator, WalletAccessor walletAccessor) {
        return new EditWalletViewModelFactory(walletCoordinator, walletAccessor);
    }

    public WalletCoordinator provideWalletCoordinator(WalletService walletService, WalletStorage walletStorage) {
        return new WalletCoordinator(walletService, walletStorage);
    }

    public WalletAccessor provideWalletAccessor(WalletService walletService) {
        return new WalletAccessor(walletService);
    }
}
