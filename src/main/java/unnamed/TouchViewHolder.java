package unnamed;

/**
 * A row that shows when it is picked up for dragging and when it is let go.
 */
public interface TouchViewHolder {
    /**
     * Called when the row is picked up for dragging.
     */
    void onItemSelected();

    /**
     * Called when the row is let go after dragging.
     */
    void onItemClear();
}
