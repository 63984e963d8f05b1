package unnamed;

/**
 * Link between a source and its subscriber through which the subscriber asks for more items.
 */
public interface RxProducer {
    /**
     * Asks for up to n more items; Long.MAX_VALUE means no limit.
     */
    void request(long n);
}
