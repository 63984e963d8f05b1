package unnamed;

/**
 * A stream of items that starts when a subscriber subscribes.
 */
public class RxObservable<T> {

    /**
     * Called for each new subscriber to start sending it items.
     */
    public interface OnSubscribe<T> extends RxAction1<RxSubscriber<? super T>> {
    }

    /**
     * Turns a downstream subscriber into the subscriber of the source.
     */
    public interface Operator<R, T> extends RxFunc1<RxSubscriber<? super R>, RxSubscriber<? super T>> {
    }

    public final OnSubscribe<T> onSubscribe;

    public RxObservable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> RxObservable<T> create(OnSubscribe<T> onSubscribe) {
        return new RxObservable<T>(onSubscribe);
    }

    public final <R> RxObservable<R> lift(final Operator<? extends R, ? super T> operator) {
        // Each subscribe builds a new source subscriber from the operator; the source's
        // onSubscribe is reused.
        return new RxObservable<R>(new OnSubscribe<R>() {
            @Override
            public void call(RxSubscriber<? super R> o) {
                // The cast drops the wildcards so the operator can be called; it is not checked at
                // run time.
                @SuppressWarnings("unchecked")
                RxSubscriber<? super T> st = (RxSubscriber<? super T>) ((Operator<R, T>) operator).call(o);
                try {
                    // onStart runs before the source starts, so a request made there is in place
                    // before items arrive.
                    st.onStart();
                    onSubscribe.call(st);
                } catch (Throwable e) {
                    // An error while subscribing goes to the lifted subscriber's onError instead
                    // of out of subscribe.
                    st.onError(e);
                }
            }
        });
    }

    /**
     * Subscribes without wrapping the subscriber; an error thrown while subscribing goes to its
     * onError.
     */
    public final RxSubscription unsafeSubscribe(RxSubscriber<? super T> subscriber) {
        try {
            subscriber.onStart();
            onSubscribe.call(subscriber);
        } catch (Throwable e) {
            try {
                subscriber.onError(e);
            } catch (Throwable e2) {
                // onError itself failed: that error goes to the global handler and is then thrown.
                RxPlugins.onError(e2);
                throw new RuntimeException("Error occurred attempting to subscribe and then calling onError", e2);
            }
        }
        // The subscriber is its own subscription; unsubscribing it stops the stream.
        return subscriber;
    }
}
