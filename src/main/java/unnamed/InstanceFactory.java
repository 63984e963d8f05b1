package unnamed;

import javax.inject.Provider;

/**
 * A module's provider of T that can be handed to the object graph.
 */
public interface InstanceFactory<T> extends Factory<T>, Provider<T> {
}
