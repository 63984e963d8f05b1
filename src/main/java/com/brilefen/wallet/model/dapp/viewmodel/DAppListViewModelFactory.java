/*
 * Supplies DAppListViewModel with the application and wallet repository, since its constructor
 * needs the repository besides the application.
 */
package com.brilefen.wallet.model.dapp.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.WalletRepository;

public class DAppListViewModelFactory implements ViewModelProvider.Factory {
    public MainApplication application;
    public final WalletRepository repository;

    public DAppListViewModelFactory(MainApplication application, WalletRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * Builds a DAppListViewModel from the stored fields, whatever modelClass is requested.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new DAppListViewModel(application, repository);
    }
}
