/*
 * Factory methods for the DApp store lists: a new WalletRepository over the four RPC clients and
 * the local store, and a DAppListViewModelFactory built from the application and that repository.
 */
package unnamed;

import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the DApp store lists need.
 */
public class DappStoreModule {
    public WalletRepository provideAccountDataSource(QkcRpcClient qkc, LocalWalletStore store, EthRpcClient eth,
                                                     TrxRpcClient trx, BtcRpcClient btc) {
        return new WalletRepository(qkc, store, eth, trx, btc);
    }

    public DAppListViewModelFactory provideViewModelFactory(MainApplication application, WalletRepository walletRepository) {
        return new DAppListViewModelFactory(application, walletRepository);
    }
}
