/*
 * Gets a keystore importer from the given module and rejects a null result with a
 * NullPointerException that carries the given message.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ProvidesModule implements Factory<KeystoreImporter> {

  public static KeystoreImporter proxyProvide(
      DappModule instance, WalletService walletService, KeyService mNavigator) {
    KeystoreImporter importer = instance.provideKeystoreImporter(walletService, mNavigator);
    Preconditions.checkNotNull(importer, "Cannot return null from a non-@Nullable @Provides method");
    return importer;
  }
}
