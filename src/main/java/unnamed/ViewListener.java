package unnamed;

/**
 * Receives layout events of the views of a tree.
 */
public interface ViewListener {
}
