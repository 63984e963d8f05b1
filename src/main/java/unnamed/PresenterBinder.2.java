package unnamed;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Forwards calls to the attached Presenter2. Each forwarding method does nothing when no presenter
 * is attached.
 */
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
     * Returns null when no presenter is attached.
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
}
