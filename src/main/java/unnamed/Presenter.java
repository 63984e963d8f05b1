/*
 * Generic presenter contract on Dagger's AndroidInjector, with a factory that creates one for a
 * given view.
 */
package unnamed;

import dagger.android.AndroidInjector;

public interface Presenter<T> extends AndroidInjector<T> {

    void inject(T view);

    public interface Factory<T> extends AndroidInjector.Factory<T> {
        Presenter<T> create(T view);
    }
}
