/*
 * Creates the objects used for wallet import, each method building a new instance from its
 * parameters. WalletImporter uses the wallet and key services, and WalletSaver uses the wallet
 * service. WalletRepository combines four RPC clients with the local store. The view-model factory
 * joins the application with the importer, saver and repository.
 */
package unnamed;

import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModelFactory;
import com.selmedex.qpocket.MainApplication;

public class WalletCreationModule {

  public WalletImporter provideWalletUseCase(WalletService walletService, KeyService walletStorage) {
    return new WalletImporter(walletService,walletStorage);
  }

  public ImportWalletViewModelFactory provideImportWalletViewModelFactory(MainApplication application,
                                                                   WalletImporter walletImporter,
                                                                   WalletSaver walletSaver,
                                                                   WalletRepository walletRepository) {
    return new ImportWalletViewModelFactory(application,walletImporter,walletSaver,walletRepository);
  }



  public WalletSaver provideWalletRepository(WalletService walletService) {
    return  new WalletSaver(walletService);
  }

  /**
   * Builds the WalletRepository that the view-model factory receives, from all four RPC clients
   * and the local wallet store.
   */
  public WalletRepository provideWalletService(QkcRpcClient qkcRpcClient, LocalWalletStore localWalletStore, EthRpcClient ethRpcClient, TrxRpcClient trxRpcClient, BtcRpcClient btcRpcClient) {
    return new WalletRepository(qkcRpcClient,localWalletStore,ethRpcClient,trxRpcClient, btcRpcClient);

  }
}
