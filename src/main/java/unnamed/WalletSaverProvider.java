/*
 * Dagger factory helper that gets a WalletSaver from BackupModule for the given WalletService and
 * throws if the module returns null.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class WalletSaverProvider implements Factory<WalletSaver> {
    public static WalletSaver provideWalletSaver(BackupModule instance, WalletService service) {
        WalletSaver walletSaver = instance.provideWalletSaver(service);
        Preconditions.checkNotNull(walletSaver, "Cannot return null from a non-@Nullable @Provides method");
        return walletSaver;
    }
}
