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
        this.context = context.getApplicationContext();
    }

    @Override
    public Single<String> getAddress(QWWallet wallet) {
        return getPublicKey(wallet).map(password -> PasswordManager.loadKeystore(wallet.getKey(), password, context));
    }

    @Override
    public Single<String> getPublicKey(QWWallet wallet) {
        return Single.fromCallable(() -> PasswordManager.loadStoredPassword(wallet.getKey(), context));
    }
}
