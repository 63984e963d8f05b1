package unnamed;

/**
 * Accepts items of type T until it is closed.
 */
public interface Sink<T> {
    /**
     * Items are meant to arrive only before close is called.
     */
    void accept(T item);

    void close();
}
