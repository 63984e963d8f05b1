/*
 * Dagger factory helper that asks DappModule for a WalletRepository built from the QKC, ETH, TRX
 * and BTC clients and the local wallet store, and throws if the module returns null.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ComponentProvider implements Factory<WalletRepository> {
    public static WalletRepository provideComponent(DappModule instance, QkcRpcClient qkc, LocalWalletStore localWalletStore, EthRpcClient eth, TrxRpcClient trx, BtcRpcClient btc) {
        WalletRepository component = instance.provideWalletRepository(qkc, localWalletStore, eth, trx, btc);
        Preconditions.checkNotNull(component, "Cannot return null from a non-@Nullable @Provides method");
        return component;
    }
}
