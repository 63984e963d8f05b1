package unnamed;

public final class WalletSaverProvider implements ProviderFactory<WalletSaver> {
    public static WalletSaver provideWalletSaver(BackupModule instance, WalletService service) {
        WalletSaver walletSaver = instance.provideWalletSaver(service);
        // Fails fast when the module returns null, because this binding is declared non-nullable.
        Checks.checkNotNull(walletSaver, "Cannot return null from a non-@Nullable @Provides method");
        return walletSaver;
    }
}
