/*
 * Loads the current wallet into walletLiveData and starts a balance sync, both from the
 * constructor, so the work begins when the model is created. A failed wallet load posts an empty
 * QWWallet, so observers get a placeholder instead of nothing. The sync result is ignored: success
 * calls the empty onSyncComplete and errors are swallowed.
 */
package com.brilefen.wallet.model.splash.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import unnamed.WalletDataSource;
import unnamed.WalletRepository;

public class SplashViewModel extends BaseAndroidViewModel {


    public final MutableLiveData<QWWallet> walletLiveData = new MutableLiveData<>();

    public SplashViewModel(Application app, WalletDataSource walletSource, WalletRepository syncSource) {
        super(app);
        walletSource.loadCurrentWallet(app).observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletLiveData::postValue, this::postError);

        syncSource
                .syncBalances(getApplication())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer integer) -> onSyncComplete(), (Throwable throwable) -> {
                });
    }

    @Override
    public void postError(Throwable e) {
        // Replaces the base error handling and substitutes a fresh QWWallet, so observers of
        // walletLiveData still receive a non-null value.
        walletLiveData.postValue(new QWWallet());
    }

    public final void onSyncComplete() {

    }

}
