package unnamed;

/**
 * An adapter whose rows can be dragged to a new place.
 */
public interface DragListener {
    /** Moves the row at source to target; true when it moved. */
    boolean onItemMove(int source, int target);

    /**
     * Called when a row is picked up; onDragEnd when it is dropped.
     */
    void onDragStart();

    void onDragEnd();
}
