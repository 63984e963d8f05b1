/*
 * Gives ViewModelProvider an ImportWalletViewModel wired with the stored application, importer,
 * saver and balance repository.
 */
package com.brilefen.wallet.model.wallet.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.WalletImporter;
import unnamed.WalletSaver;
import unnamed.WalletRepository;

public class ImportWalletViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;
    public final WalletImporter walletImporter;
    public final WalletSaver walletSaver;
    public final WalletRepository balanceQuery;

    public ImportWalletViewModelFactory(MainApplication application, WalletImporter walletImporter, WalletSaver walletSaver, WalletRepository balanceQuery) {
        this.application = application;
        this.walletImporter = walletImporter;
        this.walletSaver = walletSaver;
        this.balanceQuery = balanceQuery;
    }

    /**
     * Ignores modelClass and builds a fresh ImportWalletViewModel per call with an unchecked cast
     * to T, so it serves requests for that one class.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ImportWalletViewModel(application, walletImporter, walletSaver, balanceQuery);
    }
}
