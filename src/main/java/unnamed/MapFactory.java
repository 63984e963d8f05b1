package unnamed;

import java.util.Map;

import javax.inject.Provider;

import dagger.android.AndroidInjector;

/**
 * Injects an instance through the factory bound to its class, or else to its class name.
 */
public class MapFactory<T> implements AndroidInjector<T> {
    public final Map<Class<?>, Provider<Presenter.Factory<?>>> factoriesByClass;
    public final Map<String, Provider<Presenter.Factory<?>>> factoriesByName;

    public MapFactory(Map<Class<?>, Provider<Presenter.Factory<?>>> factoriesByClass,
                      Map<String, Provider<Presenter.Factory<?>>> factoriesByName) {
        this.factoriesByClass = factoriesByClass;
        this.factoriesByName = factoriesByName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void inject(T instance) {
        Provider<Presenter.Factory<?>> provider = factoriesByClass.get(instance.getClass());
        if (provider == null) {
            provider = factoriesByName.get(instance.getClass().getName());
        }
        if (provider == null) {
            throw new IllegalArgumentException("No injector factory bound for " + instance.getClass().getName());
        }
        ((Presenter.Factory<T>) provider.get()).create(instance).inject(instance);
    }
}
