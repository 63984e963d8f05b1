/*
 * Passes items through while the predicate holds and ends the stream at the first item that fails
 * it. That item is dropped, the child completes and this subscriber unsubscribes.
 */
package unnamed;

public final class FilterOperator<T> implements RxObservable.Operator<T, T> {
    public final RxFunc2<? super T, ? super Integer, Boolean> predicate;
    
    /**
     * Adapts a one-argument predicate by ignoring the index.
     */
    public FilterOperator(final RxFunc1<? super T, Boolean> predicate) {
        this(new RxFunc2<T, Integer, Boolean>() {
            @Override
            public Boolean call(T t1, Integer t2) {
                return predicate.call(t1);
            }
        });
    }
    
    /**
     * Called when a predicate includes the element index as well.
     */
    public FilterOperator(RxFunc2<? super T, ? super Integer, Boolean> predicate) {
        this.predicate = predicate;
    }
    
    @Override
    public RxSubscriber<? super T> call(RxSubscriber<? super T> t1) {
        
        RxSubscriber<T> filter = new RxSubscriber<T>(t1, false) {
            public int index;
            // Set once the stream is ended here, so a later onCompleted or onError from upstream
            // is not forwarded.
            public boolean done;
            @Override
            public void onCompleted() {
                if (!done) {
                    t1.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!done) {
                    t1.onError(e);
                }
            }

            @Override
            public void onNext(T t) {
                boolean r = false;
                
                try {
                    // index counts from 0 for each item tested. With predicate results true, true,
                    // false, the child gets the first two items and then onCompleted at index 2.
                    r = predicate.call(t, index++);
                } catch (Throwable ex) {
                    done = true;
                    RxPlugins.throwOrReport(ex, t1, t);
                    unsubscribe();
                    return;
                }
                if (r) {
                    t1.onNext(t);
                } else {
                    done = true;
                    t1.onCompleted();
                    unsubscribe();
                }
            }
            
        };
        
        // Linking the filter to the child lets the child's unsubscribe reach it.
        t1.add(filter);
        
        return filter;
    }
    
}
