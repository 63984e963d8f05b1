/*
 * Adapts three separate callbacks into an Observer: each Observer method passes its argument
 * directly to its own callback. No state is tracked, so nothing here stops an onNext after
 * onCompleted.
 */
package unnamed;

/**
 * Subscriber that delegates the calls to callbacks.
 *
 * @param <T> the value type
 */
public final class ActionSubscriber<T> implements Observer<T> {

    public final RxAction1<? super T> onNextAction;
    public final RxAction1<? super Throwable> onErrorAction;
    public final Callback2 onCompletedAction;

    public ActionSubscriber(RxAction1<? super T> onNextAction, RxAction1<? super Throwable> onErrorAction, Callback2 onCompletedAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompletedAction = onCompletedAction;
    }

    @Override
    public void onCompleted() {
        onCompletedAction.call();
    }

    @Override
    public void onError(Throwable t) {
        onErrorAction.call(t);
    }

    @Override
    public void onNext(T item) {
        onNextAction.call(item);
    }

}
