/*
 * Creates the objects the transaction screens need. A WalletRepository is built over the four
 * chain RPC clients and the local wallet store, and a KeystoreImporter over the wallet and key
 * services. A TransactionModelFactory takes the application together with those two objects. Each
 * call builds a new instance and nothing is cached.
 */
package unnamed;

import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the transaction screens need.
 */
public class TransactionModule {
    /**
     * The five arguments go straight to the WalletRepository constructor in the same order.
     */
    public WalletRepository provideAccountDataSource(QkcRpcClient qkc, LocalWalletStore store, EthRpcClient eth,
                                                     TrxRpcClient trx, BtcRpcClient btc) {
        return new WalletRepository(qkc, store, eth, trx, btc);
    }

    public KeystoreImporter provideTransactionRepository(WalletService walletService, KeyService keyService) {
        return new KeystoreImporter(walletService, keyService);
    }

    /**
     * The last two parameters have the types the two methods above return, so their results feed
     * this factory.
     */
    public TransactionModelFactory provideViewModelFactory(MainApplication application, KeystoreImporter keystoreImporter,
                                                           WalletRepository walletRepository) {
        return new TransactionModelFactory(application, keystoreImporter, walletRepository);
    }
}
