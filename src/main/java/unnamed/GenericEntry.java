package unnamed;

/**
 * An entry with a key and a value.
 */
public interface GenericEntry<K, V> {
    /**
     * The key this entry is filed under; getValue gives what it holds.
     */
    K getKey();

    V getValue();
}
