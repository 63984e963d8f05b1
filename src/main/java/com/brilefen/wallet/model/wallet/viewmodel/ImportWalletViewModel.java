/*
 * Turns user input (a mnemonic, keystore JSON, private key, new account or child account request)
 * into a QWWallet through WalletImporter. Every import path ends in onWalletImported, which saves
 * the wallet with WalletSaver, and then onWalletSaved, which clears loadingEvent, publishes the
 * wallet, uploads account addresses for non-watch wallets and broadcasts a change. queryBalances
 * is a separate path that fetches per-address data from WalletRepository into balance. Work runs
 * on io or new-thread schedulers and results return on the main thread.
 */
package com.brilefen.wallet.model.wallet.viewmodel;

import androidx.lifecycle.LiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountLoader;
import unnamed.WalletImporter;
import unnamed.WalletSaver;
import unnamed.WalletRepository;
import unnamed.NotifyHelper;
import unnamed.AddressInfo;

public class ImportWalletViewModel extends BaseAndroidViewModel {

    public final WalletImporter walletImporter;
    public final WalletSaver walletSaver;
    public final WalletRepository balanceQuery;

    /**
     * SingleLiveEvent fields carry each imported wallet and each balance result as a one-off event
     * to observers.
     */
    public final SingleLiveEvent<QWWallet> wallet = new SingleLiveEvent<>();
    public final SingleLiveEvent<AddressInfo> balance = new SingleLiveEvent<>();

    public ImportWalletViewModel(
        MainApplication application,
        WalletImporter walletImporter,
        WalletSaver walletSaver,
        WalletRepository balanceQuery) {
        super(application);
        this.walletImporter = walletImporter;
        this.walletSaver = walletSaver;
        this.balanceQuery = balanceQuery;
    }

    public SingleLiveEvent<AddressInfo> getBalance() {
        return balance;
    }

    public void createChildAccount(QWWallet currentWallet, int fromShard, int toShard, boolean isTestNet) {
        // Cancels any child-account request still running so only the latest one saves a wallet;
        // the child index is looked up first and then used to create the account on fromShard,
        // while toShard only feeds the index lookup.
        disposeByKey("createChildAccount");

        loadingEvent.setValue(true);
        Disposable disposable = walletImporter
                .getChildIndex(getApplication(), currentWallet, fromShard, toShard)
                .flatMap(index -> walletImporter.createChildAccount(getApplication(), currentWallet, fromShard, index, isTestNet))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWalletImported, this::postError);
        addNamedDisposable("createChildAccount", disposable);
    }

    public LiveData<QWWallet> getWallet() {
        return wallet;
    }


    /**
     * After the mnemonic import, setPassword is run with an empty string rather than a
     * caller-supplied password, unlike the keystore and private-key paths.
     */
    public void importWallet(boolean checkMnemonic, String mnemonic, String password, int index) {
        // postValue lets the import start from any thread, though the loading update is queued
        // rather than applied immediately.
        loadingEvent.postValue(true);
        Disposable disposable = walletImporter.importMnemonic(getApplication(), checkMnemonic, mnemonic, password, index)
            .flatMap(wallet -> walletImporter.setPassword(getApplication(), wallet, ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onWalletImported, this::postError);

        addDisposable(disposable);
    }

    public void importWalletByKeystore(String keystoreJson, String keystorePassword, String accountPassword, int shard) {
        loadingEvent.postValue(true);


        // keystorePassword goes to the keystore import, while accountPassword is applied
        // afterwards by setPassword.
        Disposable disposable = walletImporter.importKeystore(getApplication(), keystoreJson, keystorePassword, shard)
            .flatMap(wallet -> walletImporter.setPassword(getApplication(), wallet, accountPassword))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onWalletImported, this::postError);

        addDisposable(disposable);
    }

    public void importWalletByPrivateKey(boolean checkPrivateKey, String privKey, String walletName, String accountPassword, int shardId) {
        loadingEvent.postValue(true);
        Disposable disposable = walletImporter.importPrivateKey(getApplication(), checkPrivateKey, privKey, walletName, shardId)
            .flatMap(wallet -> walletImporter.setPassword(getApplication(), wallet, accountPassword))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onWalletImported, this::postError);

        addDisposable(disposable);
    }

    public void queryBalances(String chainName, ArrayList<AddressInfo> addresses) {
        // Each call cancels the previous query; flatMap runs the fetches concurrently and posts
        // each result as it finishes, so balance may receive them out of input order. Errors are
        // consumed without posting anything.
        disposeByKey("onQueryBalance");

        Disposable disposable = Observable
                .fromIterable(addresses)
                .flatMap(info -> balanceQuery.fetchReceiptByChain(getApplication(), chainName, info))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBalanceQueried, e -> {
                });

        addNamedDisposable("onQueryBalance", disposable);
    }

    public final void onBalanceQueried(AddressInfo info) {
        balance.postValue(info);
    }

    /**
     * Called from the save subscription; a getIsWatch value of 1 skips the address upload, but the
     * change notice is sent for every wallet.
     */
    public final void onWalletSaved(QWWallet wallet) {
        loadingEvent.postValue(false);
        this.wallet.postValue(wallet);
        // 不是观察钱包
        if (wallet.getIsWatch() != 1) {
            List<QWAccount> allAccount = new AccountLoader(getApplication()).getAccountsForWallet(wallet.getKey());
            LoginViewModel.uploadWalletAddresses(getApplication(), allAccount);
        }

        NotifyHelper.notifyWalletChanged(getApplication());
    }

    /**
     * Shared end point of every import path: the wallet is captured so onWalletSaved can publish
     * it once the save completes; save errors go to postError.
     */
    public final void onWalletImported(QWWallet wallet) {
        Disposable disposable = walletSaver.save(wallet)
            .subscribe(() -> ImportWalletViewModel.this.onWalletSaved(wallet), this::postError);

        addDisposable(disposable);
    }

    /**
     * Forwards accountName and identication as the password and shard of addAccountWithLabel, with
     * no wallet key or label.
     */
    public void addAccount(String accountName, int identication) {
        addAccountWithLabel(accountName, identication, null, null);
    }

    public void addAccountWithLabel(String password, int shard, String walletKey, String label) {
        loadingEvent.postValue(true);
        Disposable disposable = walletImporter.addAccount(getApplication(), password, shard, walletKey, label)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onWalletImported, this::postError);

        addDisposable(disposable);
    }
}
