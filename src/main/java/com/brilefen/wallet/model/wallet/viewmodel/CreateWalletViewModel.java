/*
 * Drives wallet creation screens: a WalletCreator produces mnemonics on background schedulers and
 * posts them to mnemonic, builds HD wallets, and KeystoreImporter imports a key. A created wallet
 * flows createWallet → saveWallet → onWalletCreated, which clears loadingEvent, publishes the
 * wallet, uploads its account addresses and broadcasts a wallet-changed notice. Every subscription
 * goes to the base class's disposable bookkeeping, and the three LiveData fields are the state the
 * UI observes.
 */
package com.brilefen.wallet.model.wallet.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import unnamed.AccountLoader;
import unnamed.WalletCreator;
import unnamed.KeystoreImporter;
import unnamed.WalletSaver;
import unnamed.NotifyHelper;

public class CreateWalletViewModel extends BaseAndroidViewModel {

    public final WalletCreator walletCreator;
    public final WalletSaver walletSaver;
    public final KeystoreImporter keystoreImporter;

    /**
     * Holds the latest phrase from either generateMnemonic or changeMnemonic; both write it
     * through onMnemonicGenerated.
     */
    public final MutableLiveData<String> mnemonic = new MutableLiveData<>();
    public final MutableLiveData<QWWallet> wallet = new MutableLiveData<>();
    /**
     * Receives the string result of importFromKey.
     */
    public final MutableLiveData<String> message = new MutableLiveData<>();

    public CreateWalletViewModel(
        MainApplication application,
        WalletCreator walletCreator,
        WalletSaver walletSaver,
        KeystoreImporter keystoreImporter
    ) {
        super(application);
        this.walletCreator = walletCreator;
        this.walletSaver = walletSaver;
        this.keystoreImporter = keystoreImporter;
    }


    public void changeMnemonic(String password, Locale language) {
        // Cancelling the prior request under the same key means only the newest call can post a
        // mnemonic, so a slower earlier one cannot overwrite it.
        disposeByKey("changeMnemonic");
        Disposable disposable = walletCreator.changeMnemonic(getApplication(), password, language)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMnemonicGenerated, this::postError);

        this.addNamedDisposable("changeMnemonic", disposable);
    }

    public LiveData<QWWallet> getWallet() {
        return wallet;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    /**
     * No schedulers are set here, so the work runs wherever importKey's source runs; onKeyImported
     * uses postValue so its result can be delivered from that thread.
     */
    public void importFromKey(String key) {
        loadingEvent.setValue(true);
        Disposable disposable = keystoreImporter.importKey(key)
            .subscribe(this::onKeyImported, this::onFailure);
        addDisposable(disposable);
    }

    /**
     * Unlike changeMnemonic, earlier requests are not cancelled, so each one that completes posts
     * its phrase in turn.
     */
    public void generateMnemonic() {
        Disposable disposable = walletCreator.generateMnemonic()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMnemonicGenerated, this::postError);
        addDisposable(disposable);
    }

    public MutableLiveData<String> getMnemonic() {
        return mnemonic;
    }

    /**
     * Builds the wallet at index 0; createHdWalletAt is the same chain with a caller-chosen index.
     * Because loadingEvent uses setValue, the caller must be on the main thread.
     */
    public void createHdWallet(String name, String mnemonicPhrase, String passwordHash) {
        loadingEvent.setValue(true);
        Disposable disposable = walletCreator.createWallet(getApplication(), name, mnemonicPhrase, passwordHash, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::saveWallet, this::postError);

        addDisposable(disposable);
    }

    public void createHdWalletAt(String name, String mnemonicPhrase, String passwordHash, int index) {
        loadingEvent.setValue(true);
        Disposable disposable = walletCreator.createWallet(getApplication(), name, mnemonicPhrase, passwordHash, index)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::saveWallet, this::postError);

        addDisposable(disposable);
    }


    public final void onFailure(Throwable t) {
        postError(t);
    }

    public final void onKeyImported(String result) {
        loadingEvent.postValue(false);
        message.postValue(result);
    }

    /**
     * Runs on the main thread after createWallet emits; the save signals only completion, so the
     * wallet is captured in the lambda and handed to onWalletCreated once saving finishes.
     */
    public final void saveWallet(QWWallet wallet) {
        Disposable disposable = walletSaver.save(wallet)
            .subscribe(() -> CreateWalletViewModel.this.onWalletCreated(wallet), this::postError);

        addDisposable(disposable);
    }

    public final void onMnemonicGenerated(String newMnemonic) {
        mnemonic.postValue(newMnemonic);
    }

    public final void onWalletCreated(QWWallet wallet) {
        loadingEvent.postValue(false);
        this.wallet.postValue(wallet);

        // Accounts are looked up by the wallet's key and their addresses passed to the login
        // upload before listeners are told the wallet set changed.
        List<QWAccount> allAccount = new AccountLoader(getApplication()).getAccountsForWallet(wallet.getKey());
        LoginViewModel.uploadWalletAddresses(getApplication(), allAccount);
        NotifyHelper.notifyWalletChanged(getApplication());
    }

}
