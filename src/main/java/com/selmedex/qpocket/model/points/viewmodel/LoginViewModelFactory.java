/*
 * Supplies ViewModels for a ViewModelProvider: whatever class is requested, create builds a new
 * LoginViewModel from the MainApplication passed to the constructor and returns it through an
 * unchecked cast to the requested type.
 */
package com.selmedex.qpocket.model.points.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.selmedex.qpocket.MainApplication;

public class LoginViewModelFactory implements ViewModelProvider.Factory {

    public MainApplication application;

    public LoginViewModelFactory(MainApplication application) {
        this.application = application;
    }

    @androidx.annotation.NonNull
    @Override
    public <T extends ViewModel> T create(@androidx.annotation.NonNull Class<T> modelClass) {
        return (T) new LoginViewModel(application);
    }
}
