/*
 * Factory methods that build the main wallet objects from supplied dependencies. Each call returns
 * a new instance and keeps no state. The view-model factory needs the importer, repository and
 * migration, so those must be built first with the other methods.
 */
package unnamed;

import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public class MainWalletModule {
    /**
     * Migration and importer share the same WalletService and KeyService.
     */
    public WalletMigration createWalletMigration(WalletService walletService, KeyService appStore) {
        // The same walletService and appStore objects passed in are handed on to the new
        // migration.
        return new WalletMigration(walletService, appStore);
    }

    public KeystoreImporter createKeystoreImporter(WalletService walletService, KeyService appStore) {
        return new KeystoreImporter(walletService, appStore);
    }

    public MainWalletViewModelFactory createMainWalletViewModelFactory(MainApplication application, KeystoreImporter keystoreImporter,
                                                                       WalletRepository walletRepository, WalletMigration walletMigration) {

        // Passes the application and the three prepared collaborators to the view-model factory
        // unchanged.
        return new MainWalletViewModelFactory(application, keystoreImporter, walletRepository, walletMigration);
    }

    public WalletRepository createWalletRepository(QkcRpcClient qkcRpcClient,
                                                   LocalWalletStore localWalletStore,
                                                   EthRpcClient ethRpcClient,
                                                   TrxRpcClient trxRpcClient,
                                                   BtcRpcClient btcRpcClient) {

        // The repository gets RPC clients for the QKC, ETH, TRX and BTC chains plus the local
        // wallet store.
        return new WalletRepository(qkcRpcClient, localWalletStore, ethRpcClient, trxRpcClient, btcRpcClient);
    }
}
