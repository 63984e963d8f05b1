package unnamed;

/**
 * Hears when a source starts, refreshes and finishes an entry.
 */
public interface Observer2<K> {
    void onStart();

    void onRefresh();

    /**
     * Receives the key of the entry that finished.
     */
    void onEntryFinished(K key);
}
