/*
 * Builds a MapFactory from two maps of presenter-factory providers, one keyed by class and one by
 * string.
 */
package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class MapProviderFactory<T> implements Factory<MapFactory<T>> {

    public static <T> MapFactory<T> newInstance(Map<Class<?>, Provider<Presenter.Factory<?>>> map, Map<String, Provider<Presenter.Factory<?>>> map2) {
        return new MapFactory<>(map, map2);
    }
}
