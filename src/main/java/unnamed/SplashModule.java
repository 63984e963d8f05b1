/*
 * Builds the splash screen's parts: a WalletRepository over the chain node clients and the local
 * store, a WalletDataSource over the wallet service, and a view model factory that gets the
 * application and both of these.
 */
package unnamed;

import com.brilefen.wallet.model.splash.viewmodel.SplashViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the splash screen needs to load the current wallet and sync its balances.
 */
public class SplashModule {
    public WalletRepository provideAccountDataSource(QkcRpcClient qkc, LocalWalletStore store, EthRpcClient eth,
                                                     TrxRpcClient trx, BtcRpcClient btc) {
        return new WalletRepository(qkc, store, eth, trx, btc);
    }

    public WalletDataSource provideAccountRepository(WalletService walletService) {
        return new WalletDataSource(walletService);
    }

    public SplashViewModelFactory provideViewModelFactory(MainApplication application, WalletDataSource walletSource,
                                                          WalletRepository syncSource) {
        return new SplashViewModelFactory(application, walletSource, syncSource);
    }
}
