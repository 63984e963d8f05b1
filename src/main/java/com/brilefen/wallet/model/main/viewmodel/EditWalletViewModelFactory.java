/*
 * Builds EditWalletViewModel from the held WalletService and WalletSaver whatever class is
 * requested. The unchecked cast means a request for another class fails only where the caller uses
 * the result as that type.
 */
package com.brilefen.wallet.model.main.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import unnamed.WalletSaver;
import unnamed.WalletService;

public class EditWalletViewModelFactory implements ViewModelProvider.Factory {
    public final WalletService walletService;
    public final WalletSaver walletRepository;

    public EditWalletViewModelFactory(WalletService walletService, WalletSaver walletRepository) {
        this.walletService = walletService;
        this.walletRepository = walletRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new EditWalletViewModel(walletService, walletRepository);
    }
}
