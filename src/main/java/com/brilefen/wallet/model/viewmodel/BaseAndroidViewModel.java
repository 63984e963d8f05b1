/*
 * Base for application-scoped view models. It keeps RxJava subscriptions under string keys so that
 * they can be disposed one at a time or all together, and all are disposed when the model is
 * cleared. Failures are turned into LedgerErrorEvent codes and published with the loading flag as
 * LiveData for the screen to observe.
 */
package com.brilefen.wallet.model.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.brilefen.wallet.base.SingleLiveEvent;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import unnamed.LedgerErrorEvent;
import unnamed.ErrorEventException;
import unnamed.PathException;
import unnamed.StreamClosedException;
import unnamed.KeyFormatException;

public class BaseAndroidViewModel extends AndroidViewModel {
    public final SingleLiveEvent<LedgerErrorEvent> errorEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> loadingEvent = new SingleLiveEvent<>();

    /**
     * Holds one Disposable per key, and putting a second Disposable under the same key drops the
     * first from tracking without disposing it.
     */
    public HashMap<String, Disposable> disposables = new HashMap<>();

    public BaseAndroidViewModel(@NonNull Application application) {
        super(application);
    }

    public void addDisposable(Disposable disposable) {
        // Every call uses the fixed key "normal", so only the most recent unnamed subscription is
        // reached by disposeAll or disposeByKey("normal").
        disposables.put("normal", disposable);
    }

    public void addNamedDisposable(String key, Disposable disposable) {
        disposables.put(key, disposable);
    }

    /**
     * Disposes every tracked subscription that is still live but leaves the entries in the map.
     */
    public void disposeAll() {
        if (disposables.isEmpty()) {
            return;
        }
        for (Disposable disposable : disposables.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    public void disposeByKey(String key) {
        Disposable disposable = disposables.get(key);
        if (disposable != null){
            if (!disposable.isDisposed()){
                disposable.dispose();
            }
        }
    }

    public LiveData<LedgerErrorEvent> getErrorEvent() {
        return errorEvent;
    }

    /**
     * Maps an error to an event code. ErrorEventException passes on its own event, PathException
     * gives 3, StreamClosedException gives 5, and KeyFormatException gives 4 only when its message
     * is exactly "segwit_needs_compress_public_key". Anything else, including other
     * KeyFormatException messages, gives 1. postValue lets this be called off the main thread.
     */
    public void postError(Throwable throwable) {
        if (throwable instanceof ErrorEventException) {
            errorEvent.postValue(((ErrorEventException) throwable).error);
            return;
        }
        if (throwable instanceof PathException) {
            errorEvent.postValue(new LedgerErrorEvent(3, null, throwable));
            return;
        }
        if (throwable instanceof StreamClosedException) {
            errorEvent.postValue(new LedgerErrorEvent(5, null, throwable));
            return;
        }
        if (throwable instanceof KeyFormatException) {
            if ("segwit_needs_compress_public_key".equals(throwable.getMessage())) {
                errorEvent.postValue(new LedgerErrorEvent(4, null, throwable));
                return;
            }
        }
        errorEvent.postValue(new LedgerErrorEvent(1, null, throwable));
    }

    public LiveData<Boolean> getLoadingEvent() {
        return loadingEvent;
    }

    @Override
    public void onCleared() {
        // Runs when the owner is finished for good, so no subscription outlives the model.
        disposeAll();
    }
}
