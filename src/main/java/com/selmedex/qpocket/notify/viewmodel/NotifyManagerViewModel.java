/*
 * Loads stored notifications from the database on an I/O thread and publishes them, highest id
 * first, through a LiveData on the main thread. Marking a notification read sets its flag in
 * memory and saves it in the background. It then posts a change event and runs load again, so
 * observers get a fresh list.
 */
package com.selmedex.qpocket.notify.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.brilefen.wallet.rx.NotifyChangeEvent;
import com.selmedex.qpocket.MainApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.NotifyLoader;

/**
 * The stored push notifications, newest first. Marking one read saves it and announces the change
 * so the unread badge is counted again.
 */
public class NotifyManagerViewModel extends BaseAndroidViewModel {
    /**
     * Set only from the main thread after the background query, since setValue is the main-thread
     * LiveData setter.
     */
    public final MutableLiveData<List<QWNotify>> notifies = new MutableLiveData<>();

    public NotifyManagerViewModel(MainApplication application) {
        super(application);
    }

    public LiveData<List<QWNotify>> getNotifies() {
        return notifies;
    }

    public void load() {
        // Clears what is held under the "load" key before the new query is added under the same
        // key.
        disposeByKey("load");
        addNamedDisposable("load", Single.fromCallable(() -> new NotifyLoader(getApplication()).dao
                        .queryBuilder().orderBy("id", false).query())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notifies::setValue, this::postError));
    }

    public void markRead(QWNotify notify) {
        // Already-read items stop here, so no save, event or reload happens for them.
        if (notify.isRead()) {
            return;
        }
        notify.setRead(true);
        addNamedDisposable("read", Completable.fromAction(() -> new NotifyLoader(getApplication()).save(notify))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    EventBus.getDefault().post(new NotifyChangeEvent(""));
                    load();
                }, this::postError));
    }
}
