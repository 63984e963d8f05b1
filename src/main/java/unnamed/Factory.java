package unnamed;

/**
 * Marks a class that provides instances of T from a module.
 */
public interface Factory<T> {
}
