/*
 * Builds MainWallerViewModel from the application and three repositories, ignoring the requested
 * class. The unchecked cast means a request for another class fails only where the caller uses the
 * result.
 */
package com.brilefen.wallet.model.main.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.KeystoreImporter;
import unnamed.WalletMigration;
import unnamed.WalletRepository;

public class MainWalletViewModelFactory implements ViewModelProvider.Factory {
    public final KeystoreImporter accountRepository;
    public final WalletRepository tokenRepository;
    public final WalletMigration walletRepository;

    public MainApplication application;

    public MainWalletViewModelFactory(MainApplication application, KeystoreImporter accountRepository, WalletRepository tokenRepository, WalletMigration walletRepository) {
        this.application = application;
        this.accountRepository = accountRepository;
        this.tokenRepository = tokenRepository;
        this.walletRepository = walletRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Arguments are passed in the order the constructor received them, whatever the field
        // names say.
        return (T) new MainWallerViewModel(application, accountRepository, tokenRepository, walletRepository);
    }
}
