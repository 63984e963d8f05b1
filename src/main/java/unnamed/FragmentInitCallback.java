package unnamed;

/**
 * Marks an activity or fragment whose fields are injected from the object graph when it is
 * created (ActivityInjector and FragmentInjector look for it).
 */
public interface FragmentInitCallback {
}
