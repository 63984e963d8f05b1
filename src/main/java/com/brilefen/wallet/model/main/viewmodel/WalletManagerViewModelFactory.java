/*
 * Supplies the wallet manager screen's view model through ViewModelProvider, handing it the
 * application plus the wallet data source and saver given at construction.
 */
package com.brilefen.wallet.model.main.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.WalletDataSource;
import unnamed.WalletSaver;

//WalletManager页面
public class WalletManagerViewModelFactory implements ViewModelProvider.Factory {
    public final WalletDataSource walletRepository;
    public final WalletSaver walletConfig;
    public MainApplication application;

    public WalletManagerViewModelFactory(MainApplication application, WalletDataSource repo, WalletSaver config) {
        this.application = application;
        this.walletRepository = repo;
        this.walletConfig = config;
    }

    /**
     * Every call builds a new WallerManagerViewModel from the three fields, whatever modelClass
     * asks for; the unchecked cast returns it as T.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new WallerManagerViewModel(application,walletRepository,walletConfig);
    }

}
