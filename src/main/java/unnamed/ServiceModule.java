package unnamed;

import android.content.Context;

/**
 * App-wide bindings: the key store, the account sources of each chain, the wallet service built
 * from them, and the clients of each chain's node.
 */
public class ServiceModule {
    public KeyStore provideWalletKeyStore(Context context) {
        return new KeyStore(context);
    }

    public QkcAccountSource provideQkcAccountSource(Context context) {
        return new QkcAccountSource(context);
    }

    public TrxAccountSource provideTrxAccountSource(Context context) {
        return new TrxAccountSource(context);
    }

    public BtcAccountSource provideBtcAccountSource(Context context) {
        return new BtcAccountSource(context);
    }

    public WalletService provideWalletService(KeyStore keyStore, QkcAccountSource qkcAccounts,
                                              TrxAccountSource trxAccounts, BtcAccountSource btcAccounts) {
        // Each call builds a new manager from whatever instances are passed. Every provide method
        // here creates a new object, so any sharing depends on how callers keep them.
        return new WalletManager(keyStore, qkcAccounts, trxAccounts, btcAccounts);
    }

    public QkcRpcClient provideQkcRpcClient(QkcAccountSource qkcAccounts) {
        // The node client is given the same account source type the wallet service uses.
        return new QkcRpcClientImpl(qkcAccounts);
    }

    public LocalWalletStore provideLocalWalletStore() {
        return new LocalWalletStore();
    }

    public EthRpcClient provideEthRpcClient() {
        return new EtherscanClient();
    }

    public TrxRpcClient provideTrxRpcClient() {
        return new TronGridClient();
    }

    public BtcRpcClient provideBtcRpcClient() {
        return new BtcRpcClient();
    }

    /** Billing is not rebuilt here: the service it gives is a stand-in from stubs/unnamed. */
    public ProvidedService provideService(Provider3<ServiceStorage> storage, Provider3<ServiceTransport> transport) {
        return new ProvidedService() {
        };
    }
}
