/*
 * Thin pass-through over WalletService: each method hands its context and account unchanged to one
 * repository call and returns the result. No caching or scheduling is added, and getWallets maps
 * to getWalletsWithAccounts.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

import io.reactivex.Single;

public class WalletDataSource {
    public final WalletService repository;

    public WalletDataSource(WalletService repository) {
        this.repository = repository;
    }

    public Single<QWWallet> loadCurrentWallet(Context context) {
        return repository.getCurrentWallet(context);
    }

    public Single<QWWallet[]> getWallets(Context context) {
        return repository.getWalletsWithAccounts(context);
    }

    public double getTotalPrice(Context context, QWAccount item) {
        return repository.getTotalValue(context,item);
    }
}
