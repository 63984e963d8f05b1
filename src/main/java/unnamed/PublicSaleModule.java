/*
 * Factory methods for the public sale screen. They build a WalletRepository from the per-chain
 * node clients and the local wallet store, a KeystoreImporter from the wallet and key services,
 * and the view-model factory that joins both with the application. Each call makes a new instance,
 * and nothing is cached here.
 */
package unnamed;

import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the public sale screen needs.
 */
public class PublicSaleModule {
    public WalletRepository provideAccountDataSource(QkcRpcClient qkc, LocalWalletStore store, EthRpcClient eth,
                                                     TrxRpcClient trx, BtcRpcClient btc) {
        return new WalletRepository(qkc, store, eth, trx, btc);
    }

    public KeystoreImporter provideTransactionRepository(WalletService walletService, KeyService keyService) {
        return new KeystoreImporter(walletService, keyService);
    }

    /**
     * Needs the objects returned by the other two methods, so those must be built first.
     */
    public PublicSaleDetailViewModelFactory provideViewModelFactory(MainApplication application, KeystoreImporter keystoreImporter,
                                                                    WalletRepository walletRepository) {
        return new PublicSaleDetailViewModelFactory(application, keystoreImporter, walletRepository);
    }
}
