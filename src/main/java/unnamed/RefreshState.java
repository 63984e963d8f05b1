package unnamed;

/**
 * States of a RefreshLayout during a pull.
 */
public enum RefreshState {
    None, PullDownToRefresh, PullDownCanceled, ReleaseToRefresh, RefreshReleased, Refreshing, RefreshFinish;

    /**
     * Only the two pull states count as dragging; released, refreshing and finished ones do not.
     */
    public boolean isDragging() {
        return this == PullDownToRefresh || this == ReleaseToRefresh;
    }
}
