/*
 * Base for plain view models, tracking up to two subscriptions, one for loading and one for a user
 * action, each in its own slot. It exposes the error and loading states as LiveData. Both
 * subscriptions are disposed when the model is cleared.
 */
package com.brilefen.wallet.model.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.Disposable;

import unnamed.LedgerErrorEvent;
import unnamed.ErrorEventException;

public class BaseViewModel extends ViewModel {
    public final MutableLiveData<LedgerErrorEvent> errorLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    /**
     * Assigning a new subscription to either slot replaces the old one without disposing it.
     */
    public Disposable loadDisposable;
    public Disposable actionDisposable;

    public void disposeAll() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (actionDisposable != null && !actionDisposable.isDisposed()) {
            actionDisposable.dispose();
        }
    }

    public LiveData<LedgerErrorEvent> getError() {
        return errorLiveData;
    }

    /**
     * Only ErrorEventException is unwrapped into its own event, and every other throwable is
     * reported with code 1. postValue allows calls from background threads.
     */
    public void postError(Throwable throwable) {
        if (throwable instanceof ErrorEventException) {
            errorLiveData.postValue(((ErrorEventException) throwable).error);
        } else {
            errorLiveData.postValue(new LedgerErrorEvent(1, null, throwable));
        }
    }

    public LiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    @Override
    public void onCleared() {
        disposeAll();
    }
}
