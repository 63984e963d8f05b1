package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

import io.reactivex.Single;

/**
 * Every call goes straight to the wrapped WalletService; nothing is cached, retried or moved to
 * another thread here.
 */
public class WalletDataSource {
    public final WalletService repository;

    public WalletDataSource(WalletService repository) {
        this.repository = repository;
    }

    public Single<QWWallet> loadWallet(Context context) {
        return repository.loadWallet(context);
    }

    public Single<QWWallet[]> loadWallets(Context context) {
        return repository.loadWallets(context);
    }

    public double getBalance(Context context, QWAccount item) {
        return repository.getBalance(context,item);
    }
}
