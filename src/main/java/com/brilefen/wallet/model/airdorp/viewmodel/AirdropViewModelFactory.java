/*
 * Builds the AirdropViewModel for ViewModelProvider, passing the application it was given. It
 * ignores the requested class and always creates that one type.
 */
package com.brilefen.wallet.model.airdorp.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class AirdropViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public AirdropViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Unchecked cast: asking this factory for any other ViewModel class fails only when the
        // caller uses the result.
        return (T) new AirdropViewModel(application);
    }
}
