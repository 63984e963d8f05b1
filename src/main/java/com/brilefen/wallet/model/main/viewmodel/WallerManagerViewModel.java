/*
 * Backs the wallet list screen. It loads wallets with prices, saves a wallet's current address and
 * deletes wallets, posting the results to LiveData or a SingleLiveEvent. refreshWallets can post
 * the wallet array twice: once as stored and once after account totals are filled in, unless
 * offline mode is on. Errors from loading and deletion go to postError.
 */
package com.brilefen.wallet.model.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import unnamed.AppPrefs;
import unnamed.WalletRepository2;
import unnamed.WalletDataSource;
import unnamed.WalletSaver;

public class WallerManagerViewModel extends BaseAndroidViewModel {
    public final WalletSaver walletService;
    public final WalletDataSource walletRepository;
    public final MutableLiveData<QWWallet[]> walletsLiveData = new MutableLiveData<>();
    public final MutableLiveData<QWWallet> walletLiveData = new MutableLiveData<>();
    public SingleLiveEvent<QWWallet> walletEvent = new SingleLiveEvent<>();

    public WallerManagerViewModel(Application application, WalletDataSource walletRepository, WalletSaver walletService) {
        super(application);
        this.walletRepository = walletRepository;
        this.walletService = walletService;
    }

    public SingleLiveEvent<QWWallet> getWalletEvent() {
        return walletEvent;
    }

    /**
     * Writes the wallet's current address under its key through a new WalletRepository2 and emits
     * the same wallet object it was given.
     */
    public final Single<QWWallet> saveWallet(QWWallet wallet) {
        return Single.fromCallable(() -> {
            WalletRepository2 walletDao = new WalletRepository2(getApplication());
            walletDao.updateCurrentAddress(wallet.getCurrentAddress(), wallet.getKey());
            return wallet;
        });
    }

    public void changeWalletSymbol(QWWallet currentWallet) {
        // Whatever was registered under this key is handled by disposeByKey before the new
        // subscription is stored under the same key.
        disposeByKey("changeWalletSymbol");
        addNamedDisposable("changeWalletSymbol",
                saveWallet(currentWallet)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postWalletEvent, throwable -> {
                            // On a failed save the wallet is still posted as the event, so
                            // observers receive the same wallet as on success.
                            postWalletEvent(currentWallet);
                        })
        );
    }

    public final void postWalletEvent(QWWallet wallet) {
        walletEvent.postValue(wallet);
    }

    public void refreshWallets() {
        // Cleared by onWalletsLoaded, which runs on the first emission, so loading ends before
        // prices arrive.
        loadingEvent.setValue(true);
        addDisposable(
                loadWallets()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onWalletsLoaded, this::onLoadError
                        )
        );
    }

    // Emits the stored wallets, then again with account prices unless in offline mode
    public final Observable<QWWallet[]> loadWallets() {
        return Observable.create(emitter -> {
            // blockingGet is used because this emitter runs on the new thread chosen in
            // refreshWallets.
            QWWallet[] wallets = walletRepository.getWallets(getApplication()).blockingGet();
            emitter.onNext(wallets);
            if (wallets != null && !AppPrefs.isOfflineMode(getApplication())) {
                // Prices are fetched before the per-account totals below are computed.
                LoginViewModel.fetchWalletPrices(getApplication());
                for (QWWallet wallet : wallets) {
                    for (QWAccount account : wallet.getAccountList()) {
                        try {
                            // A failing account is logged and skipped, keeping whatever total it
                            // had, and the other accounts still get priced.
                            account.setTotalPrice(walletRepository.getTotalPrice(getApplication(), account));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The second emission is the same array instance, changed in place with the new
                // totals.
                emitter.onNext(wallets);
            }
            emitter.onComplete();
        });
    }

    public final void onWalletsLoaded(QWWallet[] wallets) {
        loadingEvent.postValue(false);
        walletsLiveData.postValue(wallets);
    }

    public final void onLoadError(Throwable error) {
        postError(error);
    }

    public MutableLiveData<QWWallet> getWalletLiveData() {
        return walletLiveData;
    }

    public MutableLiveData<QWWallet[]> getWalletsLiveData() {
        return walletsLiveData;
    }

    public void deleteWallet(QWWallet wallet) {
        // There is no observeOn here; onWalletChanged uses postValue, so it can run on the io
        // thread.
        addDisposable(
                walletService.deleteWallet(wallet).subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> onWalletChanged(wallet), this::postError
                        )
        );
    }

    public final void onWalletChanged(QWWallet wallet) {
        loadingEvent.postValue(false);
        walletLiveData.postValue(wallet);
    }

}
