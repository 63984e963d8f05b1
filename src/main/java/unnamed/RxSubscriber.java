/*
 * Base subscriber that keeps its subscriptions in a Resources set, possibly shared with a wrapped
 * subscriber, and records demand made before a producer is attached. request adds to the pending
 * count while there is no producer and forwards directly afterwards; setProducer then hands the
 * producer to the wrapped subscriber, or requests the pending count, or everything when nothing
 * was recorded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer that holds its resources as subscriptions and asks its producer for items.
 */
public abstract class RxSubscriber<T> implements Observer<T>, RxSubscription {
    /**
     * Marks that request was never called, which differs from a request of zero.
     */
    public static final long NOT_SET = Long.MIN_VALUE;

    public final RxSubscriber<?> subscriber;
    public final Resources resources;
    public RxProducer producer;
    public long requested = NOT_SET;

    public RxSubscriber() {
        this(null, false);
    }

    public RxSubscriber(RxSubscriber<?> subscriber) {
        this(subscriber, true);
    }

    /**
     * With shareSubscriptions the resources are those of the given subscriber, so unsubscribing
     * either one unsubscribes both.
     */
    public RxSubscriber(RxSubscriber<?> subscriber, boolean shareSubscriptions) {
        this.subscriber = subscriber;
        this.resources = shareSubscriptions && subscriber != null ? subscriber.resources : new Resources();
    }

    public final void add(RxSubscription s) {
        resources.add(s);
    }

    @Override
    public final void unsubscribe() {
        resources.unsubscribe();
    }

    @Override
    public final boolean isUnsubscribed() {
        return resources.isUnsubscribed();
    }

    public void onStart() {
        // nothing to prepare by default
    }

    public final void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }
        RxProducer producerToRequestFrom;
        synchronized (this) {
            if (producer == null) {
                if (requested == NOT_SET) {
                    // The first request replaces NOT_SET rather than adding to Long.MIN_VALUE;
                    // later ones add, clamping overflow at Long.MAX_VALUE, e.g. 3 then 4 gives 7.
                    requested = n;
                } else {
                    long total = requested + n;
                    requested = total < 0 ? Long.MAX_VALUE : total;
                }
                return;
            }
            producerToRequestFrom = producer;
        }
        // Called after the lock is released, so the producer never runs while this subscriber's
        // lock is held.
        producerToRequestFrom.request(n);
    }

    /**
     * Without an earlier request the producer is handed on to the wrapped subscriber, or asked for
     * everything when there is none.
     */
    public void setProducer(RxProducer p) {
        long toRequest;
        boolean passToSubscriber = false;
        synchronized (this) {
            toRequest = requested;
            // From here on request goes straight to the producer, while the total recorded earlier
            // is taken into toRequest and sent below.
            producer = p;
            if (subscriber != null && toRequest == NOT_SET) {
                passToSubscriber = true;
            }
        }
        if (passToSubscriber) {
            subscriber.setProducer(producer);
        } else if (toRequest == NOT_SET) {
            producer.request(Long.MAX_VALUE);
        } else {
            producer.request(toRequest);
        }
    }

    /**
     * The subscriptions of one or more subscribers; unsubscribed together, once.
     */
    public static final class Resources implements RxSubscription {
        public List<RxSubscription> subscriptions;
        public volatile boolean unsubscribed;

        public void add(RxSubscription s) {
            if (s.isUnsubscribed()) {
                return;
            }
            // Checked once without the lock to skip locking after unsubscription, then again under
            // it because unsubscribe may have run in between.
            if (!unsubscribed) {
                synchronized (this) {
                    if (!unsubscribed) {
                        if (subscriptions == null) {
                            subscriptions = new ArrayList<>(4);
                        }
                        subscriptions.add(s);
                        return;
                    }
                }
            }
            // Reached when the set was already unsubscribed, so the late subscription is cancelled
            // at once instead of being kept.
            s.unsubscribe();
        }

        @Override
        public void unsubscribe() {
            List<RxSubscription> list;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                // The list is detached under the lock and cancelled outside it, so a repeated call
                // returns at once and each stored subscription is cancelled only once here.
                unsubscribed = true;
                list = subscriptions;
                subscriptions = null;
            }
            if (list == null) {
                return;
            }
            // Every subscription is tried even if some throw; the first RuntimeException is
            // rethrown afterwards and later ones are dropped.
            RuntimeException first = null;
            for (RxSubscription s : list) {
                try {
                    s.unsubscribe();
                } catch (RuntimeException e) {
                    if (first == null) {
                        first = e;
                    }
                }
            }
            if (first != null) {
                throw first;
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
