package unnamed;

/**
 * Holds one subscription at a time. Setting a new one unsubscribes the previous one; once this
 * holder is unsubscribed, every subscription set afterwards is unsubscribed at once.
 */
public final class SwappableSubscription implements RxSubscription {
    public RxSubscription current;
    public boolean unsubscribed;

    public void set(RxSubscription s) {
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        RxSubscription old;
        // Only the swap is locked; unsubscribe runs outside the lock, so a slow or reentrant
        // unsubscribe does not hold it.
        synchronized (this) {
            if (!unsubscribed) {
                old = current;
                current = s;
            } else {
                // Once this holder is unsubscribed, a new subscription is not kept but
                // unsubscribed at once.
                old = s;
            }
        }
        if (old != null) {
            old.unsubscribe();
        }
    }

    public synchronized RxSubscription get() {
        return current;
    }

    @Override
    public void unsubscribe() {
        RxSubscription old;
        synchronized (this) {
            // Repeat calls return here, so the current subscription is unsubscribed only once.
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            old = current;
            current = null;
        }
        if (old != null) {
            old.unsubscribe();
        }
    }

    @Override
    public synchronized boolean isUnsubscribed() {
        return unsubscribed;
    }
}
