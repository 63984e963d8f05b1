/*
 * Builds SplashViewModel from an application and two data sources passed in at construction, for
 * use with ViewModelProvider.
 */
package com.brilefen.wallet.model.splash.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.WalletDataSource;
import unnamed.WalletRepository;

public class SplashViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;
    public final WalletDataSource walletSource;
    public final WalletRepository syncSource;

    public SplashViewModelFactory(MainApplication application, WalletDataSource walletSource, WalletRepository syncSource) {
        this.application = application;
        this.walletSource = walletSource;
        this.syncSource = syncSource;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so every request yields a SplashViewModel. This factory is
        // only correct when asked for that class, as SplashActivity does.
        return (T) new SplashViewModel(
                application, walletSource, syncSource);
    }
}
