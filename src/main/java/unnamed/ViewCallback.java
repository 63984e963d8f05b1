package unnamed;

/**
 * Callback side of a view listener, implemented by whoever follows the views.
 */
public interface ViewCallback {
}
