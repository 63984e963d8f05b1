/*
 * Creates view models for a ViewModelProvider: whatever class is requested, create returns a new
 * MarketViewModel built with the stored MainApplication, cast to T.
 */
package com.brilefen.wallet.model.market.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class MarketViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public MarketViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        return (T) new MarketViewModel(application);
    }
}
