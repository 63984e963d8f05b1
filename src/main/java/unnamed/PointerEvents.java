package unnamed;

/**
 * Which of a view and its children may be the target of touches.
 */
public enum PointerEvents {
    /** Neither the view nor its children. */
    NONE,
    /** Only the children. */
    BOX_NONE,
    /** Only the view itself. */
    BOX_ONLY,
    /** The view and its children. */
    AUTO
}
