package unnamed;

/**
 * Root type of the listeners of view events.
 */
public interface BaseViewListener {
}
