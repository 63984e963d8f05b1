package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Brings wallets in: from a phrase, a keystore file or a private key; watch-only and hardware
 * (Ledger) wallets from an address; and child accounts of an HD wallet in a chosen chain.
 */
public class WalletImporter {

    /**
     * Upper limit on the derivation indexes getChildIndex tries before failing.
     */
    public static final int MAX_CHILD_SEARCH = 10000;

    public final WalletService walletService;
    public final KeyService keyService;

    public WalletImporter(WalletService walletService, KeyService keyService) {
        this.walletService = walletService;
        this.keyService = keyService;
    }

    /**
     * An HD wallet from a phrase; with checkMnemonic the words and checksum are verified first.
     * type is the wallet type passed on to the wallet service (0 for a multi-chain wallet).
     */
    public Single<QWWallet> importMnemonic(Context context, boolean checkMnemonic, String mnemonic, String password, int type) {
        return Single.fromCallable(() -> {
            // Whitespace runs collapse to single spaces, so the phrase that is checked, stored and
            // used is the same.
            String phrase = mnemonic.trim().replaceAll("\\s+", " ");
            if (checkMnemonic) {
                try {
                    // Called only to validate the phrase; its result is discarded.
                    KeystoreSource.openMnemonic(phrase, null);
                } catch (DecryptionException e) {
                    // The cause is kept; callers see the message "invalid_mnemonic".
                    throw new IllegalArgumentException("invalid_mnemonic", e);
                }
            }
            return phrase;
        }).flatMap(phrase -> walletService.createWalletFromAllSources(context, true, phrase, password, type)
                .map(wallet -> {
                    // An imported phrase counts as already backed up.
                    wallet.setIsBackup(1);
                    LocalStorage.save(context, wallet, phrase, password);
                    return wallet;
                }));
    }

    /** A single-chain wallet (type 1 QKC, 2 ETH, 3 TRX, 4 BTC) from a keystore file. */
    public Single<QWWallet> importKeystore(Context context, String keystoreJson, String keystorePassword, int type) {
        return walletService.createWalletFromKeys(context, false, keystoreJson, keystorePassword, type)
                .map(wallet -> {
                    wallet.setIsBackup(1);
                    return wallet;
                });
    }

    /** A single-chain wallet from a hex private key; with checkPrivateKey it must be 64 hex digits. */
    public Single<QWWallet> importPrivateKey(Context context, boolean checkPrivateKey, String privateKey, String password, int type) {
        // Null becomes "", which fails the hex check when checkPrivateKey is set.
        String key = privateKey == null ? "" : privateKey.trim();
        // Only a lowercase "0x" prefix is stripped; "0X" stays and fails the check.
        if (key.startsWith("0x")) {
            key = key.substring(2);
        }
        // 64 hex digits are 32 bytes; the failure is returned as an error Single, not thrown.
        if (checkPrivateKey && !key.matches("[0-9a-fA-F]{64}")) {
            return Single.error(new IllegalArgumentException("invalid_private_key"));
        }
        return walletService.importWallet(context, false, key, password, type)
                .map(wallet -> {
                    wallet.setIsBackup(1);
                    return wallet;
                });
    }

    /** Keeps the password hint with the wallet. */
    public Single<QWWallet> setPassword(Context context, QWWallet wallet, String hint) {
        return Single.fromCallable(() -> {
            wallet.setHint(hint);
            return wallet;
        });
    }

    /**
     * A wallet that only watches an address: type is the account type (1 QKC, 2 ETH, 3 TRX, 4 BTC,
     * 5 BTC SegWit). With a device id it is a Ledger wallet whose key stays on the device at path.
     */
    public Single<QWWallet> addAccount(Context context, String address, int type, String deviceId, String path) {
        return Single.fromCallable(() -> {
            QWWallet wallet = new QWWallet();
            wallet.setKey(WalletRepository2.generateUniqueId(context));
            // Wallet types stop at 4, so a SegWit account (type 5) is held in a BTC wallet.
            wallet.setType(Math.min(type, 4));
            wallet.setIsWatch(1);
            wallet.setIsBackup(1);
            if (!TextUtils.isEmpty(deviceId)) {
                wallet.setLedgerDeviceId(deviceId);
                wallet.setLedgerPath(path);
            }
            // Only QKC addresses are normalized; others are stored as given.
            QWAccount account = new QWAccount(type == 1 ? HexUtils.normalizeAddress(address) : address);
            account.setKey(wallet.getKey());
            account.setType(type);
            // The single account is also the wallet's current address.
            wallet.setCurrentAddress(account.getAddress());
            List<QWAccount> accounts = new ArrayList<>();
            accounts.add(account);
            wallet.setAccountList(accounts);
            return wallet;
        });
    }

    /**
     * The first derivation index after the wallet's QKC accounts whose account lands in a chain
     * from fromChain to toChain.
     */
    public Single<Integer> getChildIndex(Context context, QWWallet wallet, int fromChain, int toChain) {
        return Single.fromCallable(() -> {
            // The search starts after the highest QKC derivation index in use (0 when there is
            // none), so an existing account is not derived again.
            int next = 0;
            List<QWAccount> accounts = new AccountLoader(context).getAccountsForWallet(wallet.getKey());
            if (accounts != null) {
                for (QWAccount account : accounts) {
                    if (account.isQKC()) {
                        next = Math.max(next, account.getPathAccountIndex() + 1);
                    }
                }
            }
            String mnemonic = keyService.getAddress(wallet).blockingGet();
            String password = keyService.getPublicKey(wallet).blockingGet();
            // At most MAX_CHILD_SEARCH indexes are derived, each blocking; if none lands in range,
            // it fails with "no_child_index".
            for (int index = next; index < next + MAX_CHILD_SEARCH; index++) {
                QWAccount candidate = walletService.addAccountAtIndex(context, mnemonic, password, index).blockingGet();
                BigInteger chain = AddressFormatter.getChain(context, candidate.getAddress());
                // Both chain bounds are inclusive.
                if (chain.intValue() >= fromChain && chain.intValue() <= toChain) {
                    return index;
                }
            }
            throw new IllegalStateException("no_child_index");
        });
    }

    /** The wallet with its new QKC account at index (derived from the wallet's phrase and password) added and shown. */
    public Single<QWWallet> createChildAccount(Context context, QWWallet wallet, int fromChain, int index, boolean isTestNet) {
        return Single.zip(keyService.getAddress(wallet), keyService.getPublicKey(wallet), (mnemonic, password) -> new String[]{mnemonic, password})
                .flatMap(secrets -> walletService.addAccountAtIndex(context, secrets[0], secrets[1], index))
                .map(account -> {
                    account.setKey(wallet.getKey());
                    account.setType(1);
                    // The index is recorded so the next getChildIndex starts after it.
                    account.setPathAccountIndex(index);
                    List<QWAccount> accounts = new ArrayList<>();
                    accounts.add(account);
                    // A new wallet object copies the wallet's fields but lists only the new
                    // account.
                    QWWallet result = new QWWallet();
                    result.setKey(wallet.getKey());
                    result.setName(wallet.getName());
                    result.setIcon(wallet.getIcon());
                    result.setType(wallet.getType());
                    result.setIsBackup(wallet.getIsBackup());
                    result.setHint(wallet.getHint());
                    result.setCurrentAddress(account.getAddress());
                    result.setAccountList(accounts);
                    return result;
                });
    }
}
