/*
 * Gives a ViewModelProvider a WealthListViewModel built around the stored MainApplication,
 * whatever class is requested.
 */
package com.brilefen.wallet.model.wealth.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class WealthListViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public WealthListViewModelFactory(MainApplication application) {
        this.application = application;
    }

    /**
     * modelClass is ignored, so the unchecked cast holds only when callers request
     * WealthListViewModel or a supertype.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new WealthListViewModel(application);
    }
}
