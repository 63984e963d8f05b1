package unnamed;

/**
 * A subscription that can be cancelled.
 */
public interface RxSubscription {
    void unsubscribe();

    /**
     * Lets callers check whether cancelling already happened without keeping their own flag.
     */
    boolean isUnsubscribed();
}
