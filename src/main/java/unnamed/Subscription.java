package unnamed;

/**
 * Ties an observer to the source that it listens to.
 */
public class Subscription<K, V> {
    public final GenericEntry<K, V> source;
    public final Observer2<K> observer;

    /**
     * Neither reference is checked for null.
     */
    public Subscription(GenericEntry<K, V> source, Observer2<K> observer) {
        this.source = source;
        this.observer = observer;
    }
}
