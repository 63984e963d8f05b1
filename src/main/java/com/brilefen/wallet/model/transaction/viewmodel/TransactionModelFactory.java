/*
 * Builds a TransactionViewModel for a ViewModelProvider from the application, KeystoreImporter and
 * WalletRepository that are passed in once at construction and then shared by every model it
 * creates.
 */
package com.brilefen.wallet.model.transaction.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.KeystoreImporter;
import unnamed.WalletRepository;

public class TransactionModelFactory implements ViewModelProvider.Factory {
    public MainApplication application;
    public final KeystoreImporter repository;
    public final WalletRepository dataSource;

    public TransactionModelFactory(MainApplication application, KeystoreImporter repository, WalletRepository dataSource) {
        this.application = application;
        this.repository = repository;
        this.dataSource = dataSource;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is never read, so each call returns a new TransactionViewModel cast to T, and
        // the provider using this factory must ask for that class.
        return (T) new TransactionViewModel(application, repository, dataSource);
    }
}
