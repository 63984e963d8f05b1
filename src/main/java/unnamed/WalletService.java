package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Wallets and their accounts: create from a mnemonic, import keys and keystores, list, switch,
 * delete, value and sign. "keystoreJson" is the mnemonic phrase (or a keystore holding it) for
 * HD methods and the key or keystore being imported otherwise; password encrypts the stored keys.
 */
public interface WalletService {

    /**
     * The only member that returns a plain value; every other call hands back a Single or
     * Completable.
     */
    double getTotalValue(Context context, QWAccount account);

    Single<QWWallet[]> getAllWallets(Context context);

    Completable deleteWallet(QWWallet wallet);

    Single<QWAccount> createQkcAccount(String keystoreJson, String password, int pathIndex);

    Single<QWWallet> createWalletFromKeys(Context context, boolean btcMode, String keystoreJson, String password, int walletType);

    Single<QWAccount> loadBtcAccount(String privateKey, String password, boolean btcMode);

    Single<QWWallet[]> getWalletsWithAccounts(Context context);

    Single<QWAccount> loadTrxAccount(String keystoreJson, String password);

    Single<QWWallet> findWallet(Context context, String walletKey);

    Single<String> signAccountTransaction(QWAccount quarkAccount, String password, String signMessage);

    Single<QWAccount> addAccountAtIndex(Context context, String keystoreJson, String password, int pathIndex);

    Single<QWWallet> openWallet(Context context, String walletKey);

    Single<QWAccount> importBtcAccount(String privateKey, String password, boolean segWit);

    /**
     * Same parameter shape and order as createWalletFromKeys and importWallet. walletType is a
     * bare int, so keep each call matched to this declaration.
     */
    Single<QWWallet> createWalletFromAllSources(Context context, boolean segWit, String keystoreJson, String password, int walletType);

    Single<QWWallet> getCurrentWallet(Context context);

    Single<QWWallet> createFullWallet(Context context, String keystoreJson, String password);

    Single<QWAccount> createTrxAccount(String keystoreJson, String password, int pathIndex);

    Single<String> signAccount(QWAccount quarkAccount, String password, String signMessage);

    /**
     * Takes the account itself. deleteAccountWithPassword takes a wallet instead and removes that
     * wallet's current account.
     */
    Single<Boolean> deleteAccount(Context context, QWAccount account, String password);

    Single<QWAccount> createBtcAccount(boolean btcMode, String keystoreJson, String password, int pathIndex);

    Single<QWWallet> importWallet(Context context, boolean segWit, String keystoreJson, String password, int walletType);

    Single<QWWallet> cleanupWallets(Context context);

    Single<QWWallet> selectWalletForAddress(Context context, String walletKey, String targetAddress);

    /**
     * Keyed by walletKey and completes with no result. The QWWallet overload below is the
     * watch-only form and reports a Boolean.
     */
    Completable removeWalletAccounts(Context context, String walletKey, String password);

    /** Switches a BTC account to its SegWit (segWit) or legacy form after the password is checked; the wallet showing it. */
    Single<QWWallet> checkWallet(Context context, QWWallet wallet, String password, QWAccount account, boolean segWit);

    /** Deletes the account's whole wallet once the password opens the account; false when it does not. */
    Single<Boolean> removeWalletAccountsWithPassword(Context context, QWAccount account, String password);

    /** Deletes the wallet's current account once the password opens it; false when it does not. */
    Single<Boolean> deleteAccountWithPassword(Context context, QWWallet wallet, String password);

    /** Deletes a watch-only wallet and its accounts. */
    Single<Boolean> removeWalletAccounts(Context context, QWWallet wallet);

    /** The account's private key (hex) opened with password; fails on a wrong password. */
    Single<String> addAccount(QWAccount account, String password, String newPassword);

    /** Checks the password on the wallet's current account; gives its address. */
    Single<String> renameWallet(QWWallet wallet, String password, String name);

    /** The account's key as a keystore (JSON) encrypted with newPassword; fails on a wrong password. */
    Single<String> renameAccount(QWAccount account, String password, String newPassword);
}
