/*
 * Supplies the view model provider with an AddressBookViewModel built around the application it
 * was given, whatever model class is asked for. The same application object goes to every model it
 * creates.
 */
package com.selmedex.qpocket.model.book.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class AddressBookViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public AddressBookViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new AddressBookViewModel(application);
    }
}
