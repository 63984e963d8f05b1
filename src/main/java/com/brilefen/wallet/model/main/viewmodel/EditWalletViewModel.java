/*
 * Backs wallet and account editing: it runs WalletService and WalletSaver calls and local balance
 * lookups on the io scheduler and posts the results to LiveData on the main thread. Operations
 * that set loadingLiveData true on the calling thread have a result handler that clears it and
 * posts the value. Verify and unlock errors post a null wallet, balance-check errors post false,
 * and add, rename and remove errors go to postError. Most subscriptions are stored in
 * loadDisposable, each assignment overwriting the last; checkWalletBalance uses actionDisposable.
 */
package com.brilefen.wallet.model.main.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.viewmodel.BaseViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.List;

import unnamed.AccountLoader;
import unnamed.BalanceRepository;
import unnamed.CurrentWalletHolder;
import unnamed.HexUtils;
import unnamed.NotifyHelper;
import unnamed.TokenDao;
import unnamed.WalletSaver;
import unnamed.WalletService;

public class EditWalletViewModel extends BaseViewModel {

    /**
     * Filled by addAccount with the key string its service call returns.
     */
    public MutableLiveData<String> keyLiveData = new MutableLiveData<>();
    /**
     * Filled by renameAccount with the returned name.
     */
    public MutableLiveData<String> nameLiveData = new MutableLiveData<>();
    /**
     * Filled by renameWallet with the string its service call returns.
     */
    public MutableLiveData<String> addressLiveData = new MutableLiveData<>();
    /**
     * Filled by the three remove operations; an empty QWWallet is posted when no wallet is
     * reloaded.
     */
    public MutableLiveData<QWWallet> walletLiveData = new MutableLiveData<>();

    /**
     * Posted by checkWalletBalance: true once any account of the wallet holds a positive balance,
     * false otherwise or on error.
     */
    public MutableLiveData<Boolean> walletHasBalanceLiveData = new MutableLiveData<>();
    /**
     * Posted by checkAccountBalance in the same way for a single account.
     */
    public MutableLiveData<Boolean> accountHasBalanceLiveData = new MutableLiveData<>();
    /**
     * Result of verifyWallet and unlockWallet; null stands for a failed check.
     */
    public MutableLiveData<QWWallet> walletResultLiveData = new MutableLiveData<>();

    public WalletService walletService;
    public WalletSaver walletRepository;

    public EditWalletViewModel(WalletService walletService, WalletSaver walletRepository) {
        this.walletService = walletService;
        this.walletRepository = walletRepository;
    }

    public MutableLiveData<Boolean> getWalletHasBalanceLiveData() {
        return walletHasBalanceLiveData;
    }

    public MutableLiveData<Boolean> getAccountHasBalanceLiveData() {
        return accountHasBalanceLiveData;
    }

    public MutableLiveData<QWWallet> getWalletResultLiveData() {
        return walletResultLiveData;
    }

    /**
     * Identical to unlockWallet except that the last argument to checkWallet is false here and
     * true there.
     */
    public void verifyWallet(Context ctx, QWWallet wallet, QWAccount account, String password) {
        loadingLiveData.setValue(true);
        loadDisposable = walletService.checkWallet(ctx, wallet, password, account, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onWalletResult, throwable -> {
                            clearWalletResult();
                        }
                );
    }

    /**
     * Runs on the main thread because of observeOn, which loadingLiveData.setValue requires; the
     * null posted here is how observers see a failed check.
     */
    public final void clearWalletResult() {
        loadingLiveData.setValue(false);
        walletResultLiveData.postValue(null);
    }

    public void unlockWallet(Context ctx, QWWallet wallet, QWAccount account, String password) {
        loadingLiveData.setValue(true);
        loadDisposable = walletService.checkWallet(ctx, wallet, password, account, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onWalletResult, throwable -> {
                            clearWalletResult();
                        }
                );
    }

    /**
     * Runs on the main thread for the same reason; the checked wallet is posted as given.
     */
    public final void onWalletResult(QWWallet result) {
        loadingLiveData.setValue(false);
        walletResultLiveData.postValue(result);
    }

    /**
     * Looks for any positive balance in three steps, stopping at the first hit: the account's
     * stored balances, then its token balances through accountHasBalance, then, for an all-BTC
     * account, the sibling account with the opposite SegWit flag. The result or false on error
     * goes to accountHasBalanceLiveData.
     */
    public void checkAccountBalance(Context context, QWAccount qwAccount) {
        loadDisposable = Single.fromCallable(() -> {
            AccountLoader accountRepository = new AccountLoader(context);
            // The account is reloaded by address; if no row is found the getBalances call throws,
            // and the error path posts false.
            QWAccount account = accountRepository.findByAddress(qwAccount.getAddress());
            if (null != account.getBalances()) {
                for (QWBalance balance : account.getBalances()) {
                    // Balances are parsed with HexUtils.toBigInteger and only a strictly positive
                    // value counts; empty strings are skipped before parsing, and a parsed zero is
                    // not counted.
                    if (!TextUtils.isEmpty(balance.getBalance()) && HexUtils.toBigInteger(balance.getBalance()).compareTo(BigInteger.ZERO) > 0) {
                        return true;
                    }
                }
            }
            if (accountHasBalance(context, account)) return true;

            if (qwAccount.isAllBTC()) {
                // Looks up the account at the same key and path index but with the opposite SegWit
                // setting.
                QWAccount btcAccount = accountRepository.findAccount(qwAccount.getKey(), qwAccount.getPathAccountIndex(), !qwAccount.isBTCSegWit());
                if (btcAccount != null) {
                    if (null != btcAccount.getBalances()) {
                        for (QWBalance balance : btcAccount.getBalances()) {
                            if (!TextUtils.isEmpty(balance.getBalance()) && HexUtils.toBigInteger(balance.getBalance()).compareTo(BigInteger.ZERO) > 0) {
                                return true;
                            }
                        }
                    }
                    // The sibling's token check decides the result once its stored balances show
                    // nothing positive.
                    return accountHasBalance(context, btcAccount);
                }
            }
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setAccountBalance, throwable -> {
                            clearAccountBalance();
                        }
                );
    }

    /**
     * Checks the token balances of one account. Tokens come from TokenDao for the account's type;
     * a null list gives false. Native tokens of type 1 may have several balance rows and go
     * through hasTokenBalance, while every other token is read as a single row with findBalance.
     * The first positive balance returns true.
     */
    public final boolean accountHasBalance(Context context, QWAccount account) {
        TokenDao tokenDao = new TokenDao(context);
        BalanceRepository balanceRepository = new BalanceRepository(context);
        List<QWToken> tokens = tokenDao.getTokensByType(account.getType());
        if (tokens != null) {
            for (QWToken token : tokens) {
                // Skip these coin symbols, and tokens off chain 1 for account types 1 and 2
                if ("btc".equals(token.getSymbol()) ||
                        "trx".equals(token.getSymbol()) ||
                        "eth".equals(token.getSymbol()) ||
                        ("qkc".equals(token.getSymbol()) && !account.isEth()) ||
                        (account.getType() == 2 && token.getChainId() != 1) ||
                        (account.getType() == 1 && token.getChainId() != 1)) {
                    continue;
                }
                // Native type-1 tokens are looked up as a list of rows, so any one positive row is
                // enough.
                if (token.isNative() && token.getType() == 1) {
                    if (hasTokenBalance(balanceRepository, account, token)) return true;
                } else {
                    QWBalance balance = balanceRepository.findBalance(account, token);
                    if (balance != null && !TextUtils.isEmpty(balance.getBalance()) && HexUtils.toBigInteger(balance.getBalance()).compareTo(BigInteger.ZERO) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when any row holds a positive hex balance; a null or empty list gives false.
     */
    public final boolean hasTokenBalance(BalanceRepository balanceRepository, QWAccount account, QWToken token) {
        List<QWBalance> balances = balanceRepository.findBalances(account, token);
        if (balances != null && !balances.isEmpty()) {
            for (QWBalance balance : balances) {
                if (!TextUtils.isEmpty(balance.getBalance()) && HexUtils.toBigInteger(balance.getBalance()).compareTo(BigInteger.ZERO) > 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final void clearAccountBalance() {
        // A failed lookup is reported as "no balance" rather than left unset.
        accountHasBalanceLiveData.postValue(false);
    }

    public final void setAccountBalance(boolean balance) {
        accountHasBalanceLiveData.postValue(balance);
    }

    /**
     * Applies the same stored-balance and token checks as checkAccountBalance to every account of
     * the wallet and returns true at the first positive balance. It does not touch loadingLiveData
     * and uses actionDisposable, so it leaves loadDisposable alone.
     */
    public void checkWalletBalance(Context context, QWWallet qwWallet) {
        actionDisposable = Single.fromCallable(() -> {
            AccountLoader accountRepository = new AccountLoader(context);
            List<QWAccount> accountList = accountRepository.getAccountsForWallet(qwWallet.getKey());
            if (null != accountList) {
                for (QWAccount account : accountList) {
                    if (null != account.getBalances()) {
                        for (QWBalance balance : account.getBalances()) {
                            if (!TextUtils.isEmpty(balance.getBalance()) && HexUtils.toBigInteger(balance.getBalance()).compareTo(BigInteger.ZERO) > 0) {
                                return true;
                            }
                        }
                    }
                    if (accountHasBalance(context, account)) return true;
                }
            }
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setHasBalance, throwable -> {
                            clearHasBalance();
                        }
                );
    }

    public final void clearHasBalance() {
        walletHasBalanceLiveData.postValue(false);
    }

    public final void setHasBalance(boolean balance) {
        walletHasBalanceLiveData.postValue(balance);
    }

    /**
     * Removes accounts through the password-checked service call. The change notification is sent
     * whether or not removal succeeded. A wallet is reloaded only on success and only when the
     * account's address equals name. It is reloaded with the address when the removed key is the
     * current key, and by key alone otherwise.
     */
    public void removeWalletWithPassword(Context context, QWAccount account, String name, String password) {
        String key = account.getKey();
        String address = account.getAddress();
        loadingLiveData.setValue(true);
        loadDisposable = walletService.removeWalletAccountsWithPassword(context, account, password)
                .flatMap(success -> {
                    NotifyHelper.notifyWalletChanged(context);
                    if (success) {
                        CurrentWalletHolder currentWalletHolder = new CurrentWalletHolder(context);
                        String currentKey = currentWalletHolder.getCurrentKey();
                        if (TextUtils.equals(address, name)) {
                            if (TextUtils.equals(currentKey, key)) {
                                return walletRepository.loadWallet(context, key, address);
                            }
                            return walletRepository.loadWalletByKey(context, key);
                        }
                    }
                    // An empty QWWallet keeps the chain a Single, so setWallet still runs and
                    // clears loading when nothing is reloaded.
                    return Single.fromCallable(QWWallet::new);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setWallet, this::postError
                );
    }

    /**
     * After a successful deletion, the wallet is reloaded with its current address only when its
     * key is the current key; otherwise an empty QWWallet is posted.
     */
    public void removeAccountWithPassword(Context context, QWWallet wallet, String password) {
        String key = wallet.getKey();
        String address = wallet.getCurrentAddress();
        loadingLiveData.setValue(true);
        loadDisposable = walletService.deleteAccountWithPassword(context, wallet, password)
                .flatMap(success -> {
                    NotifyHelper.notifyWalletChanged(context);
                    if (success) {
                        CurrentWalletHolder currentWalletHolder = new CurrentWalletHolder(context);
                        String currentKey = currentWalletHolder.getCurrentKey();
                        if (TextUtils.equals(currentKey, key)) {
                            return walletRepository.loadWallet(context, key, address);
                        }
                    }
                    return Single.fromCallable(QWWallet::new);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setWallet, this::postError
                );
    }

    /**
     * Follows the same flow as removeAccountWithPassword but without a password.
     */
    public void removeWallet(Context context, QWWallet wallet) {
        String key = wallet.getKey();
        String address = wallet.getCurrentAddress();
        loadingLiveData.setValue(true);
        loadDisposable = walletService.removeWalletAccounts(context, wallet)
                .flatMap(success -> {
                    NotifyHelper.notifyWalletChanged(context);
                    if (success) {
                        CurrentWalletHolder currentWalletHolder = new CurrentWalletHolder(context);
                        String currentKey = currentWalletHolder.getCurrentKey();
                        if (TextUtils.equals(currentKey, key)) {
                            return walletRepository.loadWallet(context, key, address);
                        }
                    }
                    return Single.fromCallable(QWWallet::new);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setWallet, this::postError
                );
    }

    /**
     * Loading is cleared here, like the other result handlers.
     */
    public final void setWallet(QWWallet wallet) {
        loadingLiveData.setValue(false);
        walletLiveData.postValue(wallet);
    }

    /**
     * Only the address and type are copied into a new QWAccount before the service call, and name
     * is passed for both name arguments.
     */
    public void addAccount(QWAccount account, String name) {
        loadingLiveData.setValue(true);
        QWAccount qwAccount = new QWAccount(account.getAddress());
        qwAccount.setType(account.getType());
        loadDisposable = walletService.addAccount(qwAccount, name, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onKeyResult, this::postError
                );
    }

    /**
     * The returned string is posted to addressLiveData, not nameLiveData.
     */
    public void renameWallet(QWWallet wallet, String currentPassword, String name) {
        loadingLiveData.setValue(true);
        loadDisposable = walletService.renameWallet(wallet, currentPassword, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onAddressResult, this::postError
                );
    }

    /**
     * Like addAccount, only the address and type are copied into a fresh QWAccount for the service
     * call.
     */
    public void renameAccount(QWAccount account, String currentPassword, String name) {
        loadingLiveData.setValue(true);
        QWAccount qwAccount = new QWAccount(account.getAddress());
        qwAccount.setType(account.getType());
        loadDisposable = walletService.renameAccount(qwAccount, currentPassword, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onNameResult, this::postError
                );
    }

    public final void onNameResult(String name) {
        loadingLiveData.setValue(false);
        nameLiveData.postValue(name);
    }

    public final void onAddressResult(String address) {
        loadingLiveData.setValue(false);
        addressLiveData.postValue(address);
    }

    public final void onKeyResult(String key) {
        loadingLiveData.setValue(false);
        keyLiveData.postValue(key);
    }

    public MutableLiveData<QWWallet> getWalletLiveData() {
        return walletLiveData;
    }

    public MutableLiveData<String> getKeyLiveData() {
        return keyLiveData;
    }

    public MutableLiveData<String> getAddressLiveData() {
        return addressLiveData;
    }

    public MutableLiveData<String> getNameLiveData() {
        return nameLiveData;
    }

}
