/*
 * Coordinates wallets and their per-chain accounts (QKC, ETH, TRX and BTC). It derives or imports
 * accounts through three account sources, groups them into QWWallet objects that share one
 * generated key, and reads, selects, verifies and deletes stored wallets, accounts, balances,
 * transactions and UTXOs through repository classes. Most operations return RxJava Single or
 * Completable values built with fromCallable, fromAction, map, flatMap or zip, so nothing runs
 * until subscription. Password-gated operations such as deleteAccount, checkWallet and
 * renameWallet treat an empty result from getAccountAddressKey as a failed check. Where the code
 * sets account types, QKC, ETH and TRX accounts get 1, 2 and 3, and BTC accounts get 4 or 5
 * depending on the SegWit flag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.btc.crypto.Crypto;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WalletManager implements WalletService {

    /**
     * Key store used to delete wallet keys and, in getCurrentWallet, to read the current wallet
     * key.
     */
    public final KeyStore keyStore;
    /**
     * Source for QKC-side accounts. The loadAccount result for first argument 60 is the one passed
     * as ethAccount to buildWallet, so this source also supplies ETH accounts.
     */
    public final QkcAccountSource qkcAccounts;
    /**
     * Source for TRX accounts. It is loaded with first argument 195 and also handles TRX signing
     * and password checks.
     */
    public final QkcAccountSource trxAccounts;
    /**
     * Source for BTC legacy and SegWit accounts: loading, import, signing and key decryption.
     */
    public final BtcAccountSource btcAccounts;

    public WalletManager(KeyStore keyStore,
                         QkcAccountSource qkcAccounts,
                         TrxAccountSource trxAccounts,
                         BtcAccountSource btcAccounts) {
        this.keyStore = keyStore;
        this.qkcAccounts = qkcAccounts;
        this.trxAccounts = trxAccounts;
        this.btcAccounts = btcAccounts;
    }

    /**
     * Stamps the path index onto an account loaded at that index, so the value later read by
     * findAccount and isShowBTCSegWit is set; used by createQkcAccount.
     */
    public static QWAccount applyPathIndexA(int pathIndex, QWAccount account) throws Exception {
        account.setPathAccountIndex(pathIndex);
        return account;
    }

    /**
     * Finds every stored balance row for the account and token, sums their parsed values, writes
     * the decimal total into the first row and returns that row. With a null or empty list it
     * falls back to the single-row lookup findBalance. Example: rows worth 1, 2 and 0 leave the
     * first row holding the total 3.
     */
    public final QWBalance mergeBalances(BalanceRepository balanceRepository, QWAccount account, QWToken account2) {
        List<QWBalance> naticeBalance = balanceRepository.findBalances(account, account2);
        if (naticeBalance != null && !naticeBalance.isEmpty()) {
            BigInteger balance2 = BigInteger.ZERO;
            QWBalance balance = naticeBalance.get(0);
            for (QWBalance supportedNativeBalance : naticeBalance) {
                // Rows with an empty balance string are skipped instead of parsed, so they count
                // as zero.
                if (!TextUtils.isEmpty(supportedNativeBalance.getBalance())) {
                    balance2 = balance2.add(HexUtils.toBigInteger(supportedNativeBalance.getBalance()));
                }
            }
            // the first entry carries the summed balance of all entries
            balance.setBalance(HexUtils.toDecimalString(balance2));
            return balance;
        }
        return balanceRepository.findBalance(account, account2);
    }

    public static QWAccount applyPathIndexB(int pathIndex, QWAccount account) throws Exception {
        account.setPathAccountIndex(pathIndex);
        return account;
    }

    public static QWAccount applyPathIndexC(int pathIndex, QWAccount account) throws Exception {
        account.setPathAccountIndex(pathIndex);
        return account;
    }

    /**
     * Records the address formatted at the selected account index for this wallet key. It then
     * parses that recorded value as a position in the stored index list to pick the value given to
     * formatAddressForValue. If the list is null or the position is not below its size,
     * BigInteger.ONE is used. Example: a value of 2 with a two-entry list falls back to ONE, while
     * a value of 1 takes the list's second entry.
     */
    public final void updateSelectedAddress(Context context, String walletKey) {
        String selectedAccountAddress = HexUtils.toHexString(AddressFormatter.formatAddressAtIndex(walletKey, HexUtils.toBigInteger(AppPrefs.getSelectedAccountIndex(context))));
        AppPrefs.setAccountIndex(context, walletKey, selectedAccountAddress);

        BigInteger qkcBalance = BigInteger.ONE;
        List<String> balances = AppPrefs.getAccountIndexes(context);
        if (balances != null && HexUtils.toBigInteger(selectedAccountAddress).intValue() < balances.size()) {
            qkcBalance = HexUtils.toBigInteger(balances.get(HexUtils.toBigInteger(selectedAccountAddress).intValue()));
        }
        AppPrefs.setAccountValue(context, walletKey, HexUtils.toHexString(AddressFormatter.formatAddressForValue(walletKey, qkcBalance)));
    }

    /**
     * Groups four freshly loaded accounts under one new wallet of type 0. Each account takes the
     * wallet's generated key, the list is ordered QKC, BTC, ETH, TRX, and the normalized QKC
     * address becomes the current address. The BTC account keeps whatever type its source gave it,
     * and the SegWit display flag is stored for path index 0 only. All four arguments are
     * dereferenced, so none may be null.
     */
    public final QWWallet buildWallet(Context context,
                                      QWAccount btcAccount,
                                      QWAccount qkcAccount,
                                      QWAccount ethAccount,
                                      QWAccount trxAccount,
                                      boolean showBtcSegWit) {
        QWWallet wallet;

        List<QWAccount> accounts = new ArrayList<>();

        wallet = new QWWallet();
        wallet.setKey(WalletRepository2.generateUniqueId(context));
        wallet.setType(0);
        wallet.setShowBTCSegWit(0, showBtcSegWit);

        // Normalized before it is copied to the wallet's current address and passed to
        // updateSelectedAddress, so both use the same form.
        qkcAccount.setAddress(HexUtils.normalizeAddress(qkcAccount.getAddress()));
        qkcAccount.setKey(wallet.getKey());
        qkcAccount.setType(1);
        accounts.add(qkcAccount);

        btcAccount.setKey(wallet.getKey());
        accounts.add(btcAccount);

        ethAccount.setKey(wallet.getKey());
        ethAccount.setType(2);
        accounts.add(ethAccount);

        trxAccount.setKey(wallet.getKey());
        trxAccount.setType(3);
        accounts.add(trxAccount);

        wallet.setCurrentAddress(qkcAccount.getAddress());
        wallet.setAccountList(accounts);

        // Runs after normalization so the preference entries are keyed by the same address that
        // the wallet holds as current.
        updateSelectedAddress(context, qkcAccount.getAddress());
        return wallet;
    }

    /**
     * Computes the account's value in the user's chosen currency: the base coin amount times its
     * stored price, plus getTokenValue for the account's tokens. Channel addresses return 0 at
     * once, without any token value.
     */
    @Override public double getTotalValue(Context context, QWAccount account) {
        boolean isChannelAddress = ChannelUtils.isChannelAddress(account.getAddress());
        double totalValueInUnderlying = 0.0d;
        if (isChannelAddress) {
            return 0.0d;
        }
        String quoteValueInBase = AppPrefs.getCurrency(context);
        Collection<QWBalance> balances = account.getBalances();
        BigInteger underlyingAccountBalance = BigInteger.ZERO;
        if (balances != null && !balances.isEmpty()) {
            String baseValueInBase = "0";
            double totalBaseTokenPrice = 0.0d;
            // For BTC, ETH and TRX accounts only the first balance with the matching symbol is
            // used and the loop stops there. For QKC accounts every qkc balance is summed.
            for (QWBalance balance : balances) {
                if (account.isAllBTC()) {
                    if (balance.getQWToken() != null && "btc".equals(balance.getQWToken().getSymbol())) {
                        baseValueInBase = AddressFormatter.formatBtcAmount(balance.getBalance());
                        totalBaseTokenPrice = AppPrefs.getCoinPrice(context, "btc", quoteValueInBase);
                        break;
                    }
                } else if (account.isEth()) {
                    if (balance.getQWToken() != null && "eth".equals(balance.getQWToken().getSymbol())) {
                        baseValueInBase = AddressFormatter.formatEthAmount(balance.getBalance());
                        totalBaseTokenPrice = AppPrefs.getCoinPrice(context, "eth", quoteValueInBase);
                        break;
                    }
                } else if (account.isTRX()) {
                    if (balance.getQWToken() != null && "trx".equals(balance.getQWToken().getSymbol())) {
                        baseValueInBase = AddressFormatter.formatTrxBalance(balance.getBalance());
                        totalBaseTokenPrice = AppPrefs.getCoinPrice(context, "trx", quoteValueInBase);
                        break;
                    }
                } else if (account.isQKC() && balance.getQWToken() != null && "qkc".equals(balance.getQWToken().getSymbol())) {
                    underlyingAccountBalance = underlyingAccountBalance.add(HexUtils.toBigInteger(balance.getBalance()));
                }
            }
            // Type 1 replaces the base amount with the summed QKC total and the qkc price, even
            // when no qkc balance was found, which gives 0. Example: an amount formatting to "1.5"
            // at a price of 20 gives 30, before token values are added.
            if (account.getType() == 1) {
                baseValueInBase = AddressFormatter.formatQkc(underlyingAccountBalance.toString());
                totalBaseTokenPrice = AppPrefs.getCoinPrice(context, "qkc", quoteValueInBase);
            }
            // With no matching balance the amount stays "0", so the base part is 0 rather than an
            // error.
            totalValueInUnderlying = 0.0d + Double.parseDouble(baseValueInBase) * totalBaseTokenPrice;
        }
        return totalValueInUnderlying + getTokenValue(context, account);
    }

    /**
     * Reads every stored wallet on subscription and returns them in reverse repository order; a
     * null list becomes an empty array.
     */
    @Override public Single<QWWallet[]> getAllWallets(Context context) {
        return Single.fromCallable(() -> {
            List<QWWallet> wallets = new WalletRepository2(context).getAllWallets();
            if (wallets != null) {
                Collections.reverse(wallets);
                return wallets.toArray(new QWWallet[wallets.size()]);
            }
            return new QWWallet[0];
        });
    }

    /**
     * Removes only the wallet's key from the key store; stored wallet rows, accounts and balances
     * are not touched here.
     */
    @Override public Completable deleteWallet(QWWallet wallet) {
        return Completable.fromAction(() -> keyStore.deleteKey(wallet.getKey()));
    }

    /**
     * Loads the account at the given path index from the keystore JSON and stamps that index onto
     * the result.
     */
    @Override public Single<QWAccount> createQkcAccount(String keystoreJson,
                                                        String password,
                                                        int pathIndex) {
        return qkcAccounts
                .loadAccount(60, pathIndex, keystoreJson, password)
                .map(account -> applyPathIndexA(pathIndex, account));
    }

    /**
     * Builds a single-account wallet from imported keys, choosing the source by walletType: 3 uses
     * TRX, 4 uses BTC, and any other value uses the QKC source. The wallet's generated key is
     * copied to the account, and the account's address becomes the current address.
     */
    @Override public Single<QWWallet> createWalletFromKeys(Context context,
                                                           boolean btcMode,
                                                           String keystoreJson,
                                                           String password,
                                                           int walletType) {
        if (walletType == 3) {
            return trxAccounts
                    .createFromKeys(keystoreJson, password, password)
                    .map(account -> {
                        QWWallet trxWallet = new QWWallet();
                        trxWallet.setKey(WalletRepository2.generateUniqueId(context));
                        trxWallet.setType(walletType);
                        account.setKey(trxWallet.getKey());
                        account.setType(3);
                        trxWallet.setCurrentAddress(account.getAddress());
                        List<QWAccount> accounts = new ArrayList<>();
                        accounts.add(account);
                        trxWallet.setAccountList(accounts);
                        return trxWallet;
                    });
        } else if (walletType == 4) {
            boolean segWit = btcMode;
            return btcAccounts
                    .createFromKeys(keystoreJson, "", password, password,
                            segWit, false, true)
                    .map(account -> {
                        QWWallet segWitWallet = new QWWallet();
                        segWitWallet.setKey(WalletRepository2.generateUniqueId(context));
                        segWitWallet.setType(4);
                        // SegWit support is judged from an address derived from the key and
                        // password. btcMode decides whether index 0 shows SegWit and whether the
                        // account is typed 5 or 4.
                        boolean supportsSegWit = SegWitAddressUtil.supportsSegWit(SegWitAddressUtil.deriveSegWitAddress(keystoreJson, password));
                        segWitWallet.setSupportSegWit(supportsSegWit);
                        segWitWallet.setShowBTCSegWit(0, btcMode);
                        account.setKey(segWitWallet.getKey());
                        account.setType(btcMode ? 5 : 4);
                        segWitWallet.setCurrentAddress(account.getAddress());
                        List<QWAccount> accounts = new ArrayList<>();
                        accounts.add(account);
                        segWitWallet.setAccountList(accounts);
                        return segWitWallet;
                    });
        } else {
            return qkcAccounts
                    .createFromKeys(keystoreJson, password, password)
                    .map(account -> {
                        QWWallet keyWallet = new QWWallet();
                        keyWallet.setKey(WalletRepository2.generateUniqueId(context));
                        keyWallet.setType(walletType);
                        account.setKey(keyWallet.getKey());
                        // Only type 1 normalizes the address and refreshes the selected-address
                        // preferences. Type 2 only sets the account type, and other types keep the
                        // type from the source.
                        if (walletType == 1) {
                            account.setAddress(HexUtils.normalizeAddress(account.getAddress()));
                            account.setType(1);
                            updateSelectedAddress(context, account.getAddress());
                        } else if (walletType == 2) {
                            account.setType(2);
                        }
                        keyWallet.setCurrentAddress(account.getAddress());
                        List<QWAccount> accounts = new ArrayList<>();
                        accounts.add(account);
                        keyWallet.setAccountList(accounts);
                        return keyWallet;
                    });
        }
    }

    @Override public Single<QWAccount> loadBtcAccount(String privateKey,
                                                      String password,
                                                      boolean btcMode) {
        // btcMode is passed through as the flag that the other callers of loadAccount name segWit.
        return btcAccounts.loadAccount(btcMode, privateKey, password);
    }

    /**
     * Loads every wallet with its accounts and orders each wallet's accounts QKC, TRX, ETH, then
     * BTC. Wallets are written from the end of the array backwards, which gives the same reversed
     * order as getAllWallets. Example: with three wallets, repository item 0 lands in slot 2.
     */
    @Override public Single<QWWallet[]> getWalletsWithAccounts(Context context) {
        return Single.fromCallable(() -> {
            List<QWWallet> wallets = new WalletRepository2(context).getAllWallets();
            if (wallets != null) {
                AccountLoader accountLoader = new AccountLoader(context);
                QWWallet[] walletsWithAccounts = new QWWallet[wallets.size()];
                int count = walletsWithAccounts.length - 1;
                for (int i = 0; i <= count; i++) {
                    QWWallet qkcAccount = wallets.get(i);
                    List<QWAccount> walletAccounts = accountLoader.getAccountsForWallet(qkcAccount.getKey());
                    List<QWAccount> sortedAccounts = new ArrayList<>();
                    List<QWAccount> qkcAccounts = new ArrayList<>();
                    List<QWAccount> trxAccounts = new ArrayList<>();
                    List<QWAccount> ethAccounts = new ArrayList<>();
                    List<QWAccount> btcAccounts = new ArrayList<>();
                    for (QWAccount sourceAccount : walletAccounts) {
                        // A BTC account reaches the BTC list only in the form the wallet shows at
                        // its path index: SegWit when the flag is on, legacy when it is off. An
                        // account failing both tests drops into the chain checks below and is kept
                        // only if it passes one of them.
                        if (!sourceAccount.isBTCSegWit() || !qkcAccount.isShowBTCSegWit(sourceAccount.getPathAccountIndex())) {
                            if (!sourceAccount.isBTC() || qkcAccount.isShowBTCSegWit(sourceAccount.getPathAccountIndex())) {
                                if (sourceAccount.isEth()) {
                                    ethAccounts.add(sourceAccount);
                                } else if (sourceAccount.isTRX()) {
                                    trxAccounts.add(sourceAccount);
                                } else if (sourceAccount.isQKC()) {
                                    qkcAccounts.add(sourceAccount);
                                }
                            } else {
                                btcAccounts.add(sourceAccount);
                            }
                        } else {
                            btcAccounts.add(sourceAccount);
                        }
                    }
                    sortedAccounts.addAll(qkcAccounts);
                    sortedAccounts.addAll(trxAccounts);
                    sortedAccounts.addAll(ethAccounts);
                    sortedAccounts.addAll(btcAccounts);
                    qkcAccount.setAccountList(sortedAccounts);
                    walletsWithAccounts[count - i] = qkcAccount;
                }
                return walletsWithAccounts;
            }
            return new QWWallet[0];
        });
    }

    @Override public Single<QWAccount> loadTrxAccount(String keystoreJson, String password) {
        // Loads the TRX account at path index 0.
        return trxAccounts.loadAccount(195, 0, keystoreJson, password);
    }

    /**
     * Scans the reversed wallet list and emits the first wallet whose key equals walletKey under
     * TextUtils.equals, which also treats two nulls as equal.
     */
    @Override public Single<QWWallet> findWallet(Context context, String walletKey) {
        return getAllWallets(context).flatMap(wallets -> {
            for (QWWallet candidate : wallets) {
                if (TextUtils.equals(walletKey, candidate.getKey())) {
                    return Single.just(candidate);
                }
            }
            return null;
        });
    }

    /**
     * Routes signing by account. Type 3, or type 0 with a TRX-format address, goes to the TRX
     * source. BTC, SegWit, or type 0 with an address the SegWit utility accepts, goes to the BTC
     * source. Everything else, including a null account, goes to the QKC source. The TRX test runs
     * first, so a type-0 address accepted by both validators is signed as TRX.
     */
    @Override public Single<String> signAccountTransaction(QWAccount quarkAccount,
                                                           String password,
                                                           String signMessage) {
        if (quarkAccount != null && (quarkAccount.getType() == 3
                || (quarkAccount.getType() == 0 && AddressFormatValidator.isTrxAddress(quarkAccount.getAddress())))) {
            return trxAccounts.signTransaction(quarkAccount, password, signMessage);
        } else if (quarkAccount != null && (quarkAccount.isBTC() || quarkAccount.isBTCSegWit()
                || quarkAccount.getType() == 0 && SegWitAddressUtil.isValidAddress(quarkAccount.getAddress()))) {
            return btcAccounts.signBtcTransaction(quarkAccount, password, signMessage);
        } else {
            return qkcAccounts.signTransaction(quarkAccount, password, signMessage);
        }
    }

    /**
     * Loads with the same 99999999 first argument used for a wallet's QKC account. It then records
     * the path index, normalizes the address and refreshes the selected-address preferences for
     * it.
     */
    @Override public Single<QWAccount> addAccountAtIndex(Context context,
                                                         String keystoreJson,
                                                         String password,
                                                         int pathIndex) {
        return qkcAccounts
                .loadAccount(99999999, pathIndex, keystoreJson, password)
                .map(account -> {
                    account.setPathAccountIndex(pathIndex);
                    account.setAddress(HexUtils.normalizeAddress(account.getAddress()));
                    updateSelectedAddress(context, account.getAddress());
                    return account;
                });
    }

    /**
     * Reloads the stored wallet, makes its first stored account's address current and saves that.
     * When the wallet or its accounts are missing, an empty new QWWallet is emitted instead of an
     * error.
     */
    @Override public Single<QWWallet> openWallet(Context context, String walletKey) {
        return Single.fromCallable(() -> {
            WalletRepository2 repo = new WalletRepository2(context);
            QWWallet wallet = repo.findByKey(walletKey);
            if (wallet == null) return new QWWallet();
            List<QWAccount> accounts = new AccountLoader(context).getAccountsForWallet(walletKey);
            if (accounts != null && !accounts.isEmpty()) {
                wallet.setCurrentAddress(accounts.get(0).getAddress());
                repo.updateWallet(wallet);
                return wallet;
            }
            return new QWWallet();
        });
    }

    @Override public Single<QWAccount> importBtcAccount(String privateKey,
                                                        String password,
                                                        boolean segWit) {
        // flatMap starts the import only after the address is derived from the private key.
        return btcAccounts.deriveAddress(privateKey, password).flatMap(address -> btcAccounts
                .importAccount(address, "", password, segWit,false, false));
    }

    /**
     * Loads the BTC, QKC, ETH and TRX accounts from the same keystore and password. zip waits for
     * all four and fails as soon as any load fails; buildWallet then combines them, with segWit
     * setting the BTC display flag.
     */
    @Override public Single<QWWallet> createWalletFromAllSources(Context context,
                                                                 boolean segWit,
                                                                 String keystoreJson,
                                                                 String password,
                                                                 int walletType) {
        return Single
                .zip(btcAccounts.loadAccount(segWit, keystoreJson, password), qkcAccounts
                        .loadAccount(99999999, 0, keystoreJson, password), qkcAccounts
                        .loadAccount(60, 0, keystoreJson, password), trxAccounts
                        .loadAccount(195, 0, keystoreJson, password),
                        (btcAccount, qkcAccount, ethAccount, trxAccount) -> {
                            if (btcAccount == null || qkcAccount == null || ethAccount == null || trxAccount == null) {
                                return null;
                            }
                            return buildWallet(context, btcAccount, qkcAccount, ethAccount, trxAccount, segWit);
                        });
    }

    @Override public Single<QWWallet> getCurrentWallet(Context context) {
        // Reads the current key from the key store on subscription and resolves it through
        // findWallet.
        return Single.fromCallable(keyStore::getCurrentKey).flatMap(currentKey -> findWallet(context, currentKey));
    }

    @Override public Single<QWWallet> createFullWallet(Context context,
                                                       String keystoreJson,
                                                       String password) {
        // Same as createWalletFromAllSources, with the BTC account loaded and displayed in its
        // SegWit form.
        return Single.zip(btcAccounts.loadAccount(true, keystoreJson, password), qkcAccounts
                .loadAccount(99999999, 0, keystoreJson, password), qkcAccounts
                .loadAccount(60, 0, keystoreJson, password), trxAccounts
                .loadAccount(195, 0, keystoreJson, password), (btcAccount, qkcAccount, ethAccount, trxAccount) -> {
            return (btcAccount == null || qkcAccount == null || ethAccount == null || trxAccount == null) ? null : buildWallet(context, btcAccount, qkcAccount, ethAccount, trxAccount, true);
        });
    }

    @Override public Single<QWAccount> createTrxAccount(String keystoreJson,
                                                        String password,
                                                        int pathIndex) {
        // TRX counterpart of createQkcAccount: loads at pathIndex and stamps that index on the
        // result.
        return trxAccounts
                .loadAccount(195, pathIndex, keystoreJson, password)
                .map(account -> applyPathIndexB(pathIndex, account));
    }

    @Override public Single<String> signAccount(QWAccount quarkAccount,
                                                String password,
                                                String signMessage) {
        // Same routing as signAccountTransaction, but calls the async TRX and QKC signers and the
        // raw BTC signer.
        if (quarkAccount != null && (quarkAccount.getType() == 3
                || (quarkAccount.getType() == 0 && AddressFormatValidator.isTrxAddress(quarkAccount.getAddress())))) {
            return trxAccounts.signTransactionAsync(quarkAccount, password, signMessage);
        } else if (quarkAccount != null && (quarkAccount.isBTC() || quarkAccount.isBTCSegWit()
                || quarkAccount.getType() == 0 && SegWitAddressUtil.isValidAddress(quarkAccount.getAddress()))) {
            return btcAccounts.signBtcRawTransaction(quarkAccount, password, signMessage);
        } else {
            return qkcAccounts.signTransactionAsync(quarkAccount, password, signMessage);
        }
    }

    /**
     * Removes one account and everything stored for it on the io scheduler, then emits true. The
     * account's own rows go only when getAccountAddressKey returns a non-empty value for the
     * password. For BTC accounts, the other form at the same key and path index (SegWit for
     * legacy, and the reverse) is looked up, and its row, balances, transactions and UTXOs are
     * removed too.
     */
    @Override public Single<Boolean> deleteAccount(Context context, QWAccount account, String password) {
        return Single.fromCallable(() -> {
            AccountLoader loader = new AccountLoader(context);
            BalanceRepository balanceRepo = new BalanceRepository(context);
            TransactionDao transactionDao = new TransactionDao(context);
            BtcUtxoDao utxoDao = new BtcUtxoDao(context);

            String resolvedAddress = getAccountAddressKey(account, password);
            if (!TextUtils.isEmpty(resolvedAddress)) {
                loader.removeByAddress(account.getAddress());
                balanceRepo.deleteByAccount(account);
                transactionDao.deleteByAccount(account);
                if (account.isAllBTC()) {
                    utxoDao.deleteByAddress(account.getAddress());
                }
            }
            if (account.isAllBTC()) {
                QWAccount segwitAccount = loader.findAccount(
                        account.getKey(),
                        account.getPathAccountIndex(),
                        !account.isBTCSegWit()
                );
                if (segwitAccount != null) {
                    getAccountAddressKey(segwitAccount, password);
                    loader.removeByAddress(segwitAccount.getAddress());
                    balanceRepo.deleteByAccount(segwitAccount);
                    transactionDao.deleteByAccount(segwitAccount);
                    utxoDao.deleteByAddress(segwitAccount.getAddress());
                }
            }
            // Checked after both removals, so a wallet whose last accounts were just deleted loses
            // its wallet row as well.
            List<QWAccount> accounts = loader.getAccountsForWallet(account.getKey());
            if (accounts.isEmpty()) {
                new WalletRepository2(context).deleteByKey(account.getKey());
            }

            return true;
        }).subscribeOn(Schedulers.io());
    }

    @Override public Single<QWAccount> createBtcAccount(boolean btcMode,
                                                        String keystoreJson,
                                                        String password,
                                                        int pathIndex) {
        // Passes btcMode and pathIndex to the BTC source, then stamps pathIndex on the created
        // account.
        return btcAccounts
                .createAccountAtIndex(btcMode, password, pathIndex, keystoreJson)
                .map(account -> applyPathIndexC(pathIndex, account));
    }

    /**
     * Same branching as createWalletFromKeys, but accounts come from loadAccountByKey or
     * importAccount. For type 4, SegWit support is judged from keystoreJson directly rather than
     * from a derived address.
     */
    @Override public Single<QWWallet> importWallet(Context context,
                                                   boolean segWit,
                                                   String keystoreJson, String password,
                                                   int walletType) {
        if (walletType == 3) {
            return trxAccounts.loadAccountByKey(keystoreJson, password).map(account -> {
                QWWallet modelA = new QWWallet();
                modelA.setKey(WalletRepository2.generateUniqueId(context));
                modelA.setType(walletType);
                account.setKey(modelA.getKey());
                account.setType(3);
                modelA.setCurrentAddress(account.getAddress());

                List<QWAccount> accountList = new ArrayList<>();
                accountList.add(account);
                modelA.setAccountList(accountList);
                return modelA;
            });
        } else if (walletType == 4) {
            boolean segWit2 = segWit;
            return btcAccounts.importAccount(keystoreJson, "", password, segWit2, false, true).map(account -> {
                QWWallet segWitWallet = new QWWallet();
                segWitWallet.setKey(WalletRepository2.generateUniqueId(context));
                segWitWallet.setType(4);
                boolean supportsSegWit = SegWitAddressUtil.supportsSegWit(keystoreJson);
                segWitWallet.setSupportSegWit(supportsSegWit);
                segWitWallet.setShowBTCSegWit(0, segWit);
                account.setKey(segWitWallet.getKey());
                account.setType(segWit ? 5 : 4);
                segWitWallet.setCurrentAddress(account.getAddress());
                List<QWAccount> accountList3 = new ArrayList<>();
                accountList3.add(account);
                segWitWallet.setAccountList(accountList3);
                return segWitWallet;
            });
        } else {
            return qkcAccounts.loadAccountByKey(keystoreJson, password).map(account -> {
                QWWallet modelC = new QWWallet();
                modelC.setKey(WalletRepository2.generateUniqueId(context));
                modelC.setType(walletType);
                account.setKey(modelC.getKey());
                if (walletType == 1) {
                    account.setAddress(HexUtils.normalizeAddress(account.getAddress()));
                    account.setType(1);
                    updateSelectedAddress(context, account.getAddress());
                } else if (walletType == 2) {
                    account.setType(2);
                }
                modelC.setCurrentAddress(account.getAddress());
                List<QWAccount> accountList4 = new ArrayList<>();
                accountList4.add(account);
                modelC.setAccountList(accountList4);
                return modelC;
            });
        }
    }

    /**
     * Repairs the current-wallet selection on subscription. This happens only when a current key
     * is set and the holder is not locked. A current wallet without accounts is deleted and
     * replaced by another wallet that has accounts. In both branches every wallet without accounts
     * is deleted. The holder is saved in all cases, and an empty QWWallet is emitted.
     */
    @Override
    public Single<QWWallet> cleanupWallets(final Context context) {
        return Single.fromCallable(() -> {
            CurrentWalletHolder holder = new CurrentWalletHolder(context);
            String key = holder.getKey();
            if (!TextUtils.isEmpty(key) && !holder.isLocked()) {
                WalletRepository2 walletRepo = new WalletRepository2(context);
                AccountLoader accountLoader = new AccountLoader(context);
                // Check if current wallet has accounts
                if (!accountLoader.hasAccounts(key)) {
                    walletRepo.deleteByKey(key);
                    holder.setKey("");

                    // Find another wallet with accounts, remove empty ones
                    List<QWWallet> wallets = walletRepo.getAllWallets();
                    if (wallets != null) {
                        // Each wallet with accounts overwrites the key, so the last one in
                        // repository order becomes current. Example: with A empty and B and C
                        // holding accounts, A is deleted and C is selected.
                        for (QWWallet wallet : wallets) {
                            if (accountLoader.hasAccounts(wallet.getKey())) {
                                holder.setKey(wallet.getKey());
                            } else {
                                walletRepo.deleteWallet(wallet);
                            }
                        }
                    }
                    // No wallet with accounts remains, so the selected index is reset to -1.
                    if (TextUtils.isEmpty(holder.getKey())) {
                        AppPrefs.setSelectedIndex(context, -1);
                    }
                } else {
                    List<QWWallet> wallets2 = walletRepo.getAllWallets();
                    if (wallets2 != null) {
                        for (QWWallet wallet2 : wallets2) {
                            if (!accountLoader.hasAccounts(wallet2.getKey())) {
                                walletRepo.deleteWallet(wallet2);
                            }
                        }
                    }
                }
            }
            holder.save();
            return new QWWallet();
        });
    }

    /**
     * Makes an account whose address kind matches targetAddress the current one and returns its
     * wallet. The search runs in order: the given wallet's accounts; other type-0 wallets from the
     * end of the list; other wallets whose own type equals the target type. Finally it falls back
     * to the given wallet, or the last wallet if the given one has no accounts, taking its first
     * QKC, TRX, ETH or BTC account in that priority.
     */
    @Override
    public Single<QWWallet> selectWalletForAddress(final Context context,
                                                    final String walletKey,
                                                    final String targetAddress) {
        return Single.fromCallable(() -> {
            // Determine target address type
            int targetType = 1; // default QKC
            // Validators are tried in the order ETH, TRX, then the SegWit utility, and the first
            // that accepts wins; an address none accepts is treated as QKC.
            if (AddressValidator.isEthAddress(targetAddress)) {
                targetType = 2;
            } else if (AddressFormatValidator.isTrxAddress(targetAddress)) {
                targetType = 3;
            } else if (SegWitAddressUtil.isValidAddress(targetAddress)) {
                targetType = 4;
            }

            WalletRepository2 walletRepo = new WalletRepository2(context);
            AccountLoader accountLoader = new AccountLoader(context);

            // Check if current wallet has this address type
            QWWallet currentWallet = walletRepo.findByKey(walletKey);
            List<QWAccount> currentAccounts = accountLoader.getAccountsForWallet(walletKey);
            if (currentAccounts != null && !currentAccounts.isEmpty()) {
                // Accounts are tried in stored order and the first match returns at once. A BTC
                // account matches only in the form the wallet currently shows at its path index.
                for (QWAccount account : currentAccounts) {
                    if (targetType == 1 && account.isQKC()) {
                        walletRepo.updateCurrentAddress(account.getAddress(), walletKey);
                        currentWallet.setCurrentAddress(account.getAddress());
                        return currentWallet;
                    }
                    if (targetType == 2 && account.isEth()) {
                        walletRepo.updateCurrentAddress(account.getAddress(), walletKey);
                        currentWallet.setCurrentAddress(account.getAddress());
                        return currentWallet;
                    }
                    if (targetType == 3 && account.isTRX()) {
                        walletRepo.updateCurrentAddress(account.getAddress(), walletKey);
                        currentWallet.setCurrentAddress(account.getAddress());
                        return currentWallet;
                    }
                    if (targetType == 4
                            && (account.isBTCSegWit() && currentWallet.isShowBTCSegWit(account.getPathAccountIndex())
                            || account.isBTC() && !currentWallet.isShowBTCSegWit(account.getPathAccountIndex()))) {
                        walletRepo.updateCurrentAddress(account.getAddress(), walletKey);
                        currentWallet.setCurrentAddress(account.getAddress());
                        return currentWallet;
                    }
                }
            }

            // Search other wallets for matching address type
            List<QWWallet> allWallets = walletRepo.getAllWallets();
            QWWallet matchedWallet = null;
            int lastIndex = allWallets.size() - 1;
            // Walks from the end of the list, skipping the given wallet and any wallet whose type
            // is not 0.
            for (int i = lastIndex; i >= 0; i--) {
                QWWallet w = allWallets.get(i);
                if (TextUtils.equals(w.getKey(), walletKey)) continue;
                if (w.getType() != 0) continue;
                List<QWAccount> accounts = accountLoader.getAccountsForWallet(w.getKey());
                for (QWAccount acct : accounts) {
                    // For BTC there is no break inside the account loop, so the last shown-form
                    // BTC account in the wallet is chosen. Other kinds stop at the first account
                    // whose type equals targetType.
                    if (targetType == 4 && acct.isAllBTC()) {
                        // BTC segwit matching
                        if ((acct.isBTCSegWit() && w.isShowBTCSegWit(acct.getPathAccountIndex()))
                                || (acct.isBTC() && !w.isShowBTCSegWit(acct.getPathAccountIndex()))) {
                            walletRepo.updateCurrentAddress(acct.getAddress(), w.getKey());
                            w.setCurrentAddress(acct.getAddress());
                            matchedWallet = w;
                        }
                    } else if (acct.getType() == targetType) {
                        walletRepo.updateCurrentAddress(acct.getAddress(), w.getKey());
                        w.setCurrentAddress(acct.getAddress());
                        matchedWallet = w;
                        break;
                    }
                }
                if (matchedWallet != null) break;
            }

            // This fallback matches a single-chain wallet by its wallet type, and its current
            // address is left as stored.
            if (matchedWallet == null) {
                for (int i = allWallets.size() - 1; i >= 0; i--) {
                    QWWallet w2 = allWallets.get(i);
                    if (TextUtils.equals(w2.getKey(), walletKey)) continue;
                    if (w2.getType() == targetType) {
                        matchedWallet = w2;
                        break;
                    }
                }
            }

            if (matchedWallet == null) {
                if (currentAccounts == null || currentAccounts.isEmpty()) {
                    // Reached only when the given wallet has no accounts; it takes the last
                    // wallet, so allWallets must not be empty here.
                    currentWallet = allWallets.get(lastIndex);
                    currentAccounts = accountLoader.getAccountsForWallet(currentWallet.getKey());
                }

                QWAccount qkcAcct = null, trxAcct = null, ethAcct = null, btcAcct = null;
                for (QWAccount acct2 : currentAccounts) {
                    // The flags capture only the first account of each kind, so later accounts of
                    // the same kind do not replace it. Example: accounts QKC1, ETH1, QKC2 leave
                    // qkcAcct at QKC1.
                    boolean qkcFlag = false, trxFlag = false, ethFlag = false, btcFlag = false;
                    if (qkcAcct == null && acct2.isQKC()) {
                        qkcFlag = true;
                    }
                    if (ethAcct == null && acct2.isEth()) {
                        ethFlag = true;
                    }
                    if (trxAcct == null && acct2.isTRX()) {
                        trxFlag = true;
                    }
                    if (btcAcct == null && acct2.isAllBTC()
                            && ((acct2.isBTCSegWit() && currentWallet.isShowBTCSegWit(acct2.getPathAccountIndex())) ||
                            (acct2.isBTC() && !currentWallet.isShowBTCSegWit(acct2.getPathAccountIndex())))) {
                        btcFlag = true;
                    }
                    if (btcFlag) btcAcct = acct2;
                    if (trxFlag) trxAcct = acct2;
                    if (ethFlag) ethAcct = acct2;
                    if (qkcFlag) qkcAcct = acct2;
                }

                // QKC wins over TRX, ETH and BTC whatever the target; if no account qualifies, the
                // current address is left unchanged.
                if (qkcAcct != null) {
                    walletRepo.updateCurrentAddress(qkcAcct.getAddress(), currentWallet.getKey());
                    currentWallet.setCurrentAddress(qkcAcct.getAddress());
                } else if (trxAcct != null) {
                    walletRepo.updateCurrentAddress(trxAcct.getAddress(), currentWallet.getKey());
                    currentWallet.setCurrentAddress(trxAcct.getAddress());
                } else if (ethAcct != null) {
                    walletRepo.updateCurrentAddress(ethAcct.getAddress(), currentWallet.getKey());
                    currentWallet.setCurrentAddress(ethAcct.getAddress());
                } else if (btcAcct != null) {
                    walletRepo.updateCurrentAddress(btcAcct.getAddress(), currentWallet.getKey());
                    currentWallet.setCurrentAddress(btcAcct.getAddress());
                }
                matchedWallet = currentWallet;
            }

            keyStore.deleteKey(matchedWallet.getKey());
            return matchedWallet;
        });
    }

    /**
     * On the io scheduler, removes each account of the wallet whose address the password resolves
     * back to, together with its balances and transactions, and its UTXOs for BTC. It then deletes
     * the wallet row whatever the per-account outcome. Each resolveAddress call blocks the worker
     * thread.
     */
    @Override
    public Completable removeWalletAccounts(final Context context,
                                            final String walletKey,
                                            final String password) {
        return Completable.fromAction(() -> {
            AccountLoader accountLoader = new AccountLoader(context);
            List<QWAccount> accounts = accountLoader.getAccountsForWallet(walletKey);
            if (accounts != null) {
                BalanceRepository balRepo = new BalanceRepository(context);
                TransactionDao txDao = new TransactionDao(context);
                BtcUtxoDao utxoDao = new BtcUtxoDao(context);
                for (QWAccount account : accounts) {
                    String resolvedAddress;
                    if (account.isAllBTC()) {
                        resolvedAddress = btcAccounts.resolveAddress(account.getAddress(), password).blockingGet();
                    } else if (account.isTRX()) {
                        resolvedAddress = trxAccounts.resolveAddress(account.getAddress(), password).blockingGet();
                    } else {
                        resolvedAddress = qkcAccounts.resolveAddress(account.getAddress(), password).blockingGet();
                    }
                    // Matching the resolved address to the stored one is the password check;
                    // accounts that fail it keep their rows.
                    if (TextUtils.equals(resolvedAddress, account.getAddress())) {
                        accountLoader.removeByAddress(resolvedAddress);
                        balRepo.deleteByAccount(account);
                        txDao.deleteByAccount(account);
                        if (account.isAllBTC()) {
                            utxoDao.deleteByAddress(account.getAddress());
                        }
                    }
                }
            }
            WalletRepository2 walletRepo = new WalletRepository2(context);
            walletRepo.deleteWallet(walletRepo.findByKey(walletKey));
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Resolves the account's address through its chain's source with the password, blocking the
     * calling thread. Both BTC forms go to the BTC source, TRX to TRX, and everything else to QKC.
     * Callers treat an empty result as a wrong password.
     */
    public final String getAccountAddressKey(QWAccount quarkAccount, String password) {
        return quarkAccount.isAllBTC() ? btcAccounts.resolveAddress(quarkAccount.getAddress(), password).blockingGet() :
                quarkAccount.isTRX() ? trxAccounts.resolveAddress(quarkAccount.getAddress(), password).blockingGet() :
                        qkcAccounts.resolveAddress(quarkAccount.getAddress(), password).blockingGet();
    }

    /**
     * Sums the currency value of the account's non-base tokens, listing tokens by the account's
     * type and adding each balance times its stored price. btc, trx and eth are skipped, and qkc
     * is skipped unless the account is ETH. Type 1 and type 2 accounts count only tokens with
     * chain id 1.
     */
    public final double getTokenValue(Context context, QWAccount account) {
        String currentAccountValue = AppPrefs.getCurrency(context);
        TokenDao tokenDao = new TokenDao(context);
        BalanceRepository balanceRepository = new BalanceRepository(context);
        List<QWToken> tokensByType = tokenDao.getTokensByType(account.getType());
        double underlyingAccountBalance = 0;
        if (tokensByType != null) {
            for (QWToken token : tokensByType) {
                if (!"btc".equals(token.getSymbol()) && !"trx".equals(token.getSymbol())) {
                    if (!"eth".equals(token.getSymbol()) && (!"qkc".equals(token.getSymbol()) || account.isEth())) {
                        if (account.getType() != 2 || token.getChainId() == 1) {
                            if (account.getType() != 1 || token.getChainId() == 1) {
                                // Native type-1 tokens may have several balance rows, so
                                // mergeBalances adds them up and the total is formatted with ETH
                                // decimals. Other tokens use one row formatted with their own
                                // unit. Example: an amount formatting to "4" at a price of 0.5
                                // adds 2.
                                if (token.isNative() && token.getType() == 1) {
                                    QWBalance nativeBalance = mergeBalances(balanceRepository, account, token);
                                    if (nativeBalance != null) {
                                        // Prices are looked up by the lower-cased symbol in the
                                        // chosen currency.
                                        underlyingAccountBalance += Double.parseDouble(AddressFormatter.formatEthAmount(nativeBalance.getBalance())) * AppPrefs.getCoinPrice(context, token.getSymbol().toLowerCase(), currentAccountValue);
                                    }
                                } else {
                                    QWBalance tokenBalance = balanceRepository.findBalance(account, token);
                                    if (tokenBalance != null) {
                                        underlyingAccountBalance += Double.parseDouble(AddressFormatter.formatTokenBalance(tokenBalance.getBalance(), token.getTokenUnit())) * AppPrefs.getCoinPrice(context, token.getSymbol().toLowerCase(), currentAccountValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return underlyingAccountBalance;
    }

    /**
     * Switches the BTC form shown at the account's path index, after a password check. An existing
     * account in the requested form is reused, a key wallet may create that form, and an HD wallet
     * without it fails. The flag is then saved on the wallet, and selectWalletForAddress makes the
     * target address current.
     */
    @Override
    public Single<QWWallet> checkWallet(Context context, QWWallet wallet, String password, QWAccount account, boolean segWit) {
        return Single.fromCallable(() -> {
            if (TextUtils.isEmpty(getAccountAddressKey(account, password))) {
                throw new IllegalArgumentException("wrong password");
            }
            AccountLoader loader = new AccountLoader(context);
            QWAccount target = loader.findAccount(account.getKey(), account.getPathAccountIndex(), segWit);
            // No stored account in the requested form, but the given account already has that
            // form, so it becomes the target.
            if (target == null && account.isBTCSegWit() == segWit) {
                target = account;
            } else if (target == null && wallet.getType() != 0) {
                // A key wallet gets the other form of its own key; an HD account key (BIP44 or
                // BIP49) cannot give the other purpose without the phrase.
                String wif = btcAccounts.decrypt(account, password, password).blockingGet();
                target = btcAccounts.importAccount(wif, account.getName(), password, segWit, false, false).blockingGet();
                // The new account takes the wallet key and path index, so findAccount returns it
                // on the next switch.
                target.setKey(account.getKey());
                target.setPathAccountIndex(account.getPathAccountIndex());
                loader.saveAccount(target);
            } else if (target == null) {
                throw new IllegalStateException("no " + (segWit ? "SegWit" : "legacy") + " account");
            }
            // Written only once a target exists, so a failed switch leaves the display setting
            // unchanged.
            wallet.setShowBTCSegWit(account.getPathAccountIndex(), segWit);
            new WalletRepository2(context).updateWallet(wallet);
            QWWallet shown = selectWalletForAddress(context, wallet.getKey(), target.getAddress()).blockingGet();
            // The edit screen reads the switched account from the result.
            shown.setCurrentAccount(target);
            return shown;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> removeWalletAccountsWithPassword(Context context, QWAccount account, String password) {
        // Emits false on a wrong password without deleting anything; otherwise it removes the
        // wallet's accounts and emits true once that completes.
        return Single.fromCallable(() -> !TextUtils.isEmpty(getAccountAddressKey(account, password)))
                .flatMap(ok -> ok
                        ? removeWalletAccounts(context, account.getKey(), password).toSingleDefault(true)
                        : Single.just(false));
    }

    @Override
    public Single<Boolean> deleteAccountWithPassword(Context context, QWWallet wallet, String password) {
        // Takes the wallet's current account, or the account found by its current address, then
        // verifies the password before deleteAccount; a wrong password emits false.
        return Single.fromCallable(() -> {
            QWAccount account = wallet.getCurrentAccount() != null ? wallet.getCurrentAccount()
                    : new AccountLoader(context).findByAddress(wallet.getCurrentAddress());
            return account;
        }).flatMap(account -> TextUtils.isEmpty(getAccountAddressKey(account, password))
                ? Single.just(false) : deleteAccount(context, account, password));
    }

    @Override
    public Single<Boolean> removeWalletAccounts(Context context, QWWallet wallet) {
        // Removes every account of the wallet with its balances and transactions, with no password
        // check, then deletes the wallet row by key.
        return Single.fromCallable(() -> {
            AccountLoader loader = new AccountLoader(context);
            List<QWAccount> accounts = loader.getAccountsForWallet(wallet.getKey());
            if (accounts != null) {
                BalanceRepository balances = new BalanceRepository(context);
                TransactionDao transactions = new TransactionDao(context);
                for (QWAccount account : accounts) {
                    loader.removeByAddress(account.getAddress());
                    balances.deleteByAccount(account);
                    transactions.deleteByAccount(account);
                }
            }
            new WalletRepository2(context).deleteByKey(wallet.getKey());
            return true;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> addAccount(QWAccount account, String password, String newPassword) {
        // Decrypts the account's key through its chain's source with both passwords. An empty key
        // becomes an IllegalArgumentException, so the Single fails instead of emitting an empty
        // string.
        Single<String> key = account.isAllBTC() ? btcAccounts.decrypt(account, password, newPassword)
                : account.isTRX() ? trxAccounts.decrypt(account, password, newPassword)
                : qkcAccounts.decrypt(account, password, newPassword);
        return key.map(k -> {
            if (TextUtils.isEmpty(k)) {
                throw new IllegalArgumentException("wrong password");
            }
            return k;
        });
    }

    @Override
    public Single<String> renameWallet(QWWallet wallet, String password, String name) {
        // Verifies the password against the wallet's current account, or the account found by its
        // current address, and emits that account's address. A wrong password fails with
        // IllegalArgumentException.
        return Single.fromCallable(() -> {
            QWAccount account = wallet.getCurrentAccount() != null ? wallet.getCurrentAccount()
                    : new AccountLoader(MainApplication.getContext()).findByAddress(wallet.getCurrentAddress());
            if (TextUtils.isEmpty(getAccountAddressKey(account, password))) {
                throw new IllegalArgumentException("wrong password");
            }
            return account.getAddress();
        });
    }

    @Override
    public Single<String> renameAccount(QWAccount account, String password, String newPassword) {
        // Exports the account as keystore JSON. The key returned by addAccount is passed through
        // HexUtils.strip and turned into bytes, then encrypted with scrypt under newPassword and
        // paired with the stripped address. A wrong password fails in addAccount before any
        // encryption starts.
        return addAccount(account, password, newPassword).map(key -> KeystoreSource.toKeystoreJson(
                HexUtils.strip(account.getAddress()),
                Crypto.createSCryptCrypto(newPassword, HexUtils.hexToBytes(HexUtils.strip(key)))));
    }
}
