/*
 * Forwards reset, input and resolve calls to an attached Presenter2 and does nothing when none is
 * attached, while event tracking is left to subclasses. The static bind adapts an
 * ExecutionCallback into an observer for a subscription on a GenericEntry.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;

public abstract class PresenterBinder {

    public Presenter2 presenter;

    public void attach(Presenter2 presenter) {
        this.presenter = presenter;
    }

    public void clear() {
        if (presenter != null) {
            presenter.reset();
        }
    }

    public void input(String message) {
        if (presenter != null) {
            presenter.input(message);
        }
    }

    /**
     * Returns null both when no presenter is attached and when the presenter itself returns null,
     * so callers cannot tell the two apart.
     */
    public Object resolve(String message) {
        Object data = null;
        if (presenter != null) {
            data = presenter.resolve(message);
        }
        return data;
    }

    public abstract void track(String eventType, String method, String message, String location, String name, HashMap<String, String> map);

    public abstract void trackEvent(String eventName, Bundle extras);

    public static Subscription<CacheKey2, Result> bind(
            final GenericEntry<CacheKey2, Result> source,
            final ExecutionCallback callback) {
        // onEntryRemoved reaches the callback before the observer is created or subscribed.
        callback.onEntryRemoved(source);

        Observer2<CacheKey2> observer = new Observer2<CacheKey2>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onRefresh() {
                callback.onRefresh();
            }

            @Override
            public void onEntryFinished(CacheKey2 key) {
                callback.onEntryFinished(key);
            }
        };
        return new Subscription<>(source, observer);
    }
}
