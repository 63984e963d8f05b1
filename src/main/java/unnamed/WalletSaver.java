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
 * wallet with its accounts (or, once it is deleted, picks the wallet that replaces it); switches the
 * current wallet.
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
            // Whether the key is stored decides between adding the wallet and only updating its
            // current address.
            if (repository.findByKey(wallet.getKey()) == null) {
                // A new wallet is named by its type and the latest stored wallet of that type.
                wallet.setName(repository.getTypeLabel(wallet.getType()));
                repository.addWallet(wallet);
            } else {
                // A stored wallet keeps its name; only its current address changes.
                repository.updateCurrentAddress(wallet.getCurrentAddress(), wallet.getKey());
            }
            List<QWAccount> accounts = wallet.getAccountList();
            if (accounts != null) {
                AccountLoader accountLoader = new AccountLoader(context);
                for (QWAccount account : accounts) {
                    // Each account takes the wallet's key and name, so it is listed under this
                    // wallet.
                    account.setKey(wallet.getKey());
                    account.setName(wallet.getName());
                    accountLoader.saveAccount(account);
                }
            }
            // The wallet becomes current last, after it and its accounts are stored.
            CurrentWalletHolder holder = new CurrentWalletHolder(context);
            holder.setKey(wallet.getKey());
            holder.save();
        });
    }

    /**
     * The stored wallet with its accounts, showing the given address (the first account's when
     * the address is not one of them). When the wallet of key is gone (deleted), another wallet,
     * one with an account like address where there is one, becomes current and is given.
     */
    public Single<QWWallet> loadWallet(Context context, String key, String address) {
        return Single.fromCallable(() -> {
            WalletRepository2 repository = new WalletRepository2(context);
            QWWallet wallet = repository.findByKey(key);
            if (wallet == null) {
                // A missing wallet is resolved through the service, blocking on this thread.
                return walletService.selectWalletForAddress(context, key, address).blockingGet();
            }
            List<QWAccount> accounts = new AccountLoader(context).getAccountsForWallet(key);
            wallet.setAccountList(accounts);
            QWAccount current = null;
            if (accounts != null) {
                for (QWAccount account : accounts) {
                    // The match ignores case, so addresses that differ only in letter case are
                    // treated as the same.
                    if (address != null && address.equalsIgnoreCase(account.getAddress())) {
                        current = account;
                        break;
                    }
                }
                if (current == null && !accounts.isEmpty()) {
                    // Falls back to the first account; with no accounts, nothing is set as
                    // current.
                    current = accounts.get(0);
                }
            }
            if (current != null) {
                wallet.setCurrentAccount(current);
                wallet.setCurrentAddress(current.getAddress());
                // The chosen address is written back, so the next load shows the same account.
                repository.updateCurrentAddress(current.getAddress(), key);
            }
            return wallet;
        });
    }

    /** Like loadWallet with no address, but a deleted wallet gives an empty wallet and no switch. */
    public Single<QWWallet> loadWalletByKey(Context context, String key) {
        // defer runs the lookup when the Single is subscribed to, not when this method is called.
        return Single.defer(() -> new WalletRepository2(context).findByKey(key) == null
                ? Single.just(new QWWallet()) : loadWallet(context, key, null));
    }

    /** Makes the wallet the current one (the wallet list calls it when a wallet is chosen). */
    public Completable deleteWallet(QWWallet wallet) {
        return walletService.deleteWallet(wallet);
    }
}
