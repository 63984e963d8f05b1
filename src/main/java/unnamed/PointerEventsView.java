package unnamed;

/**
 * A view that says which touches it and its children take.
 */
public interface PointerEventsView {
    /**
     * One of NONE, BOX_NONE, BOX_ONLY or AUTO for this view.
     */
    PointerEvents getPointerEvents();
}
