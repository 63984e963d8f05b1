package unnamed;

/**
 * The paging cursor of the transaction list being shown: where the next load-more page starts.
 */
public final class SyncState {

    /**
     * Static, so one cursor is shared across the whole process by every list.
     */
    public static String cursor;

    private SyncState() {
    }
}
