/*
 * Factory methods that wire the DApp browser's view model factory. They build a WalletRepository
 * over the QKC, ETH, TRX and BTC RPC clients and the local wallet store, a KeystoreImporter over
 * the wallet and key services, and a DAppRepository. DAppViewModelFactory receives all three. Each
 * call returns a new instance.
 */
package unnamed;

import com.brilefen.wallet.model.store.viewmodel.DAppViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds what the DApp browser needs to sign for pages.
 */
public class DappModule {
    public WalletRepository provideWalletRepository(QkcRpcClient qkc, LocalWalletStore store, EthRpcClient eth,
                                                    TrxRpcClient trx, BtcRpcClient btc) {
        return new WalletRepository(qkc, store, eth, trx, btc);
    }

    public KeystoreImporter provideKeystoreImporter(WalletService walletService, KeyService keyService) {
        return new KeystoreImporter(walletService, keyService);
    }

    /**
     * Returns a new DAppRepository, which takes no dependencies.
     */
    public DAppRepository provideEosAccountRepository() {
        return new DAppRepository();
    }

    public DAppViewModelFactory provideViewModelFactory(MainApplication application, KeystoreImporter keystoreImporter,
                                                        WalletRepository walletRepository, DAppRepository dAppRepository) {
        return new DAppViewModelFactory(application, keystoreImporter, walletRepository, dAppRepository);
    }
}
