/*
 * Supplies CreateWalletViewModel to ViewModelProvider using the application and the three helpers
 * given at construction.
 */
package com.brilefen.wallet.model.wallet.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

import unnamed.WalletCreator;
import unnamed.KeystoreImporter;
import unnamed.WalletSaver;

public class CreateWalletViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;
    public final WalletCreator walletCreator;
    public final WalletSaver walletSaver;
    public final KeystoreImporter keystoreImporter;

    public CreateWalletViewModelFactory(MainApplication application, WalletCreator walletCreator, WalletSaver walletSaver,
                                        KeystoreImporter keystoreImporter) {
        this.application = application;
        this.walletCreator = walletCreator;
        this.walletSaver = walletSaver;
        this.keystoreImporter = keystoreImporter;
    }

    /**
     * modelClass is not inspected: each call returns a new CreateWalletViewModel built from the
     * same stored dependencies, cast unchecked to T, so the factory serves requests for that one
     * class.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new CreateWalletViewModel(application, walletCreator, walletSaver, keystoreImporter);
    }
}
