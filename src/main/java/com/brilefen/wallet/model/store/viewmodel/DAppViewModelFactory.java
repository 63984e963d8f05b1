/*
 * Builds the DAppViewModel for a ViewModelProvider from the application and three repositories
 * handed over at construction. create does not look at the requested class and returns a new
 * DAppViewModel on every call.
 */
package com.brilefen.wallet.model.store.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.DAppRepository;
import unnamed.KeystoreImporter;
import unnamed.WalletRepository;

/**
 * Hands the repositories to DAppViewModel, which the default factory cannot construct.
 */
public class DAppViewModelFactory implements ViewModelProvider.Factory {
    public final MainApplication application;
    public final KeystoreImporter walletRepository;
    public final WalletRepository web3Api;
    public final DAppRepository dAppRepository;

    public DAppViewModelFactory(MainApplication application, KeystoreImporter walletRepository,
                                WalletRepository web3Api, DAppRepository dAppRepository) {
        this.application = application;
        this.walletRepository = walletRepository;
        this.web3Api = web3Api;
        this.dAppRepository = dAppRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The unchecked cast holds only when modelClass is DAppViewModel or a supertype of it; for
        // any other class the caller gets a ClassCastException when it uses the result.
        return (T) new DAppViewModel(application, walletRepository, web3Api, dAppRepository);
    }
}
