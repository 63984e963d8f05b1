package unnamed;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A thread-safe {@link Provider} decorator that calls its delegate only once and caches the
 * result.
 *
 * <p>When a recursive call returns a different instance, this provider throws an
 * {@link IllegalStateException}.
 */
@SuppressWarnings({"override", "rawtypes", "unchecked"})
public final class CachingProvider<T> implements Provider<T> {

    // The sentinel is distinct from null, so a delegate that returns null is cached like any other
    // value.
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> delegate;

    public volatile Object instance = UNINITIALIZED;

    public CachingProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /** Wraps a provider, returning an instance of this class. */
    public static <P extends Provider<T>, T> Provider<T> wrap(P provider) {
        Preconditions.checkNotNull(provider);
        // A provider that already caches is returned as is rather than wrapped twice.
        return provider instanceof CachingProvider ? provider : new CachingProvider<T>(provider);
    }

    // If delegate.get() re-entered this provider on the same thread and stored a value, the outer
    // result must be that same object.
    public static Object checkNotRecursive(Object current, Object subject) {
        if (current != UNINITIALIZED && current != subject) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: "
                            + current
                            + " & "
                            + subject
                            + ". This is likely due to a circular dependency.");
        }
        return subject;
    }

    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    instance = checkNotRecursive(instance, result);
                    // Reached only after instance is set. Dropping the delegate lets it be
                    // collected.
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
