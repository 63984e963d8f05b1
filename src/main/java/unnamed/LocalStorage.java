package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.util.PasswordManager;

import io.reactivex.Single;

/**
 * The wallet secrets that PasswordManager keeps on the device under the wallet's key: the stored
 * password, and the phrase keystore that it opens.
 */
public class LocalStorage implements KeyService {
    public final Context context;

    public LocalStorage(Context context) {
        // Only the application context is kept, so a screen passed in is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps a new HD wallet's phrase and password, which export and child accounts read back. The
     * store's keys come from the native library: where it is missing the failure is printed and
     * the wallet is made all the same.
     */
    public static void save(Context context, QWWallet wallet, String mnemonic, String password) {
        try {
            // The phrase is saved before the password; if saving the phrase throws, no password is
            // stored.
            PasswordManager.saveKeystore(wallet.getKey(), mnemonic, password, context);
            PasswordManager.saveStoredPassword(wallet.getKey(), password, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Single<String> getAddress(QWWallet wallet) {
        // The password is read first and then opens the phrase keystore; a null at either step
        // fails the Single, since RxJava refuses null values.
        return getPublicKey(wallet).map(password -> PasswordManager.loadKeystore(wallet.getKey(), password, context));
    }

    @Override
    public Single<String> getPublicKey(QWWallet wallet) {
        return Single.fromCallable(() -> PasswordManager.loadStoredPassword(wallet.getKey(), context));
    }
}
