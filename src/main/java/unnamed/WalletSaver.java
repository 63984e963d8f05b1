package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.MainApplication;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Stores wallets: a new wallet (or new accounts of a stored one) becomes the current wallet; loads a stored
 * wallet with its accounts; deletes a wallet with its accounts and keys.
 */
public class WalletSaver {

    public final WalletService walletService;

    public WalletSaver(WalletService walletService) {
        this.walletService = walletService;
    }

    public Completable save(QWWallet wallet) {
        return Completable.fromAction(() -> {
            Context context = MainApplication.getContext();
            WalletRepository2 repository = new WalletRepository2(context);
            if (repository.findByKey(wallet.getKey()) == null) {
                repository.addWallet(wallet);
            } else {
                repository.updateCurrentAddress(wallet.getCurrentAddress(), wallet.getKey());
            }
            List<QWAccount> accounts = wallet.getAccountList();
            if (accounts != null) {
                AccountLoader accountLoader = new AccountLoader(context);
                for (QWAccount account : accounts) {
                    account.setKey(wallet.getKey());
                    accountLoader.saveAccount(account);
                }
            }
            CurrentWalletHolder holder = new CurrentWalletHolder(context);
            holder.setKey(wallet.getKey());
            holder.save();
        });
    }

    /**
     * The stored wallet with its accounts, showing the given address (the first account's when
     * the address is not one of them). An unknown key gives an empty wallet.
     */
    public Single<QWWallet> loadWallet(Context context, String key, String address) {
        return Single.fromCallable(() -> {
            WalletRepository2 repository = new WalletRepository2(context);
            QWWallet wallet = repository.findByKey(key);
            if (wallet == null) {
                return new QWWallet();
            }
            List<QWAccount> accounts = new AccountLoader(context).getAccountsForWallet(key);
            wallet.setAccountList(accounts);
            QWAccount current = null;
            if (accounts != null) {
                for (QWAccount account : accounts) {
                    if (address != null && address.equalsIgnoreCase(account.getAddress())) {
                        current = account;
                        break;
                    }
                }
                if (current == null && !accounts.isEmpty()) {
                    current = accounts.get(0);
                }
            }
            if (current != null) {
                wallet.setCurrentAccount(current);
                wallet.setCurrentAddress(current.getAddress());
                repository.updateCurrentAddress(current.getAddress(), key);
            }
            return wallet;
        });
    }

    public Single<QWWallet> loadWalletByKey(Context context, String key) {
        return loadWallet(context, key, null);
    }

    public Completable deleteWallet(QWWallet wallet) {
        return walletService.deleteWallet(wallet).andThen(Completable.fromAction(() -> {
            Context context = MainApplication.getContext();
            AccountLoader accountLoader = new AccountLoader(context);
            List<QWAccount> accounts = accountLoader.getAccountsForWallet(wallet.getKey());
            if (accounts != null) {
                for (QWAccount account : accounts) {
                    accountLoader.removeByAddress(account.getAddress());
                }
            }
            new WalletRepository2(context).deleteWallet(wallet);
        }));
    }
}
