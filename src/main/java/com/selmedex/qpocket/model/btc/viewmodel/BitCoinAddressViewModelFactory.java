/*
 * Builds BitCoinAddressViewModel with the stored application for ViewModelProvider.
 */
package com.selmedex.qpocket.model.btc.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class BitCoinAddressViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public BitCoinAddressViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Unchecked cast: a BitCoinAddressViewModel is returned for any requested class, so asking
        // for another class fails at the caller with ClassCastException.
        return (T) new BitCoinAddressViewModel(application);
    }
}
