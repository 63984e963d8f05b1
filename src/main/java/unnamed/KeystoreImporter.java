package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.Single;

/**
 * Reads a wallet's phrase (for backup and export) or an account's key, and loads the
 * current wallet for the screens that work on it.
 */
public class KeystoreImporter {

    public final WalletService walletService;
    public final KeyService keyService;

    public KeystoreImporter(WalletService walletService, KeyService keyService) {
        this.walletService = walletService;
        this.keyService = keyService;
    }

    /** The phrase of the wallet with this key. */
    public Single<String> importKey(String walletKey) {
        // The lookup runs on subscription, so the database is read on the subscribing scheduler,
        // not the caller's thread.
        return Single.fromCallable(() -> {
            QWWallet wallet = new WalletRepository2(MainApplication.getContext()).findByKey(walletKey);
            // An unknown key fails the Single with IllegalArgumentException rather than handing
            // null to keyService.
            if (wallet == null) {
                throw new IllegalArgumentException("no wallet " + walletKey);
            }
            return wallet;
        }).flatMap(keyService::getAddress);
    }

    /**
     * The account's private key (hex) opened with the password; "" when the password is wrong.
     */
    public Single<String> exportPrivateKey(Context context, QWAccount account, String password) {
        // TRX is tested before the BTC family, and every other account type falls through to the
        // QuarkChain source.
        if (account.isTRX()) {
            return new TrxAccountSource(context).decrypt(account, password, password);
        } else if (account.isAllBTC()) {
            return new BtcAccountSource(context).decrypt(account, password, password);
        }
        return new QkcAccountSource(context).decrypt(account, password, password);
    }

    /** The current wallet. */
    public Single<QWWallet> loadWallets(Context context) {
        return walletService.getCurrentWallet(context);
    }
}
