package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.util.PasswordManager;

import io.reactivex.Single;

/**
 * Gets the wallet password without asking, for sites the user authorized: the password stored
 * for the wallet, checked against the wallet's keys. Fails when none is stored or it no longer
 * opens the wallet.
 */
public class PasswordPromptTask {
    public final Context context;

    public PasswordPromptTask(Context context) {
        // Holds the application context, never the caller's.
        this.context = context.getApplicationContext();
    }

    public Single<String> requestPassword(QWWallet wallet) {
        // Runs only on subscription; a missing or empty stored password fails before any
        // verification.
        return Single.fromCallable(() -> {
            String password = PasswordManager.loadStoredPassword(wallet.getKey(), context);
            if (TextUtils.isEmpty(password)) {
                throw new IllegalStateException("no stored password");
            }
            return password;
        }).flatMap(password -> PasswordManager.verifyPassword(context, wallet, password));
    }
}
