package unnamed;

/**
 * Gives items of type T to the sink connected to it.
 */
public interface Source<T> {
    /**
     * The sink may take any supertype of T, e.g. a Sink<Object>.
     */
    void connect(Sink<? super T> sink);
}
