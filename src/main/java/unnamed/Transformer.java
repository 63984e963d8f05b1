package unnamed;

/**
 * A {@link Source} of {@code T} that is also a {@link Sink} of {@code R}.
 * @param <T> the type of items provided as a source
 * @param <R> the type of items accepted as a sink
 */
public interface Transformer<T, R> extends Source<T>, Sink<R> {
}
