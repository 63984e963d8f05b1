/*
 * Wires the create-wallet flow. WalletCreator and KeystoreImporter are built from the
 * WalletService and KeyService passed in, and WalletSaver from the WalletService alone. All three
 * go with the application into CreateWalletViewModelFactory. Each provide call builds a new
 * object.
 */
package unnamed;

import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the create-wallet and backup-phrase screens need.
 */
public class BackupModule {
    public WalletCreator provideWalletCreationRepository(WalletService walletService, KeyService keyService) {
        return new WalletCreator(walletService, keyService);
    }

    public WalletSaver provideWalletSaver(WalletService walletService) {
        return new WalletSaver(walletService);
    }

    /**
     * Returns a KeystoreImporter built from the same two services as the WalletCreator.
     */
    public KeystoreImporter provideTransactionRepository(WalletService walletService, KeyService keyService) {
        return new KeystoreImporter(walletService, keyService);
    }

    public CreateWalletViewModelFactory provideViewModelFactory(MainApplication application, WalletCreator walletCreator,
                                                                WalletSaver walletSaver, KeystoreImporter keystoreImporter) {
        return new CreateWalletViewModelFactory(application, walletCreator, walletSaver, keystoreImporter);
    }
}
