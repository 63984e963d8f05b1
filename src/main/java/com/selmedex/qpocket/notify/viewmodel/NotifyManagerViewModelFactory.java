/*
 * Gives the view-model provider a NotifyManagerViewModel built with the stored application, since
 * that view model takes the application in its constructor.
 */
package com.selmedex.qpocket.notify.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class NotifyManagerViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public NotifyManagerViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Whatever class is asked for, a NotifyManagerViewModel is returned; the cast is
        // unchecked.
        return (T) new NotifyManagerViewModel(application);
    }
}
