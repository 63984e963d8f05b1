/*
 * When subscribed, the operator builds one SwappableSubscription and one RequestArbiter for the
 * child, then SecondSubscriber subscribes to the first source. If that source completes before any
 * item, SecondSubscriber's drain subscribes a FirstSubscriber to the fallback source. Both inner
 * subscribers forward items to the child and report each one to the shared RequestArbiter. The
 * arbiter subscription points at whichever inner subscriber is current, so child unsubscription
 * reaches it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Emits the items of the first source; if that source completes without
 * emitting anything, continues with the second source.
 * @param <T> the value type
 */
public final class ConcatOperator<T> implements RxObservable.OnSubscribe<T> {
    public final RxObservable<? extends T> first;
    
    public final RxObservable<? extends T> second;
    
    public ConcatOperator(RxObservable<? extends T> first, RxObservable<? extends T> second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public void call(RxSubscriber<? super T> t1) {
        final SwappableSubscription arbiter = new SwappableSubscription();
        // Passed to both inner subscribers; each hands its upstream producer to it and reports
        // every item with produced(1), and the child requests through it.
        final RequestArbiter producer = new RequestArbiter();
        
        SecondSubscriber<T> second = new SecondSubscriber<T>(t1, arbiter, producer, this.second);
        // Set before any subscription so that unsubscribing the child reaches the subscriber of
        // the first source.
        arbiter.set(second);
        
        t1.add(arbiter);
        t1.setProducer(producer);
        
        second.drain(first);
    }
    
    public static final class SecondSubscriber<T> extends RxSubscriber<T> {
        public final RxSubscriber<? super T> child;
        public final SwappableSubscription arbiter;
        public final RequestArbiter producer;
        public final AtomicInteger wip;

        public final RxObservable<? extends T> next;
        
        public volatile boolean active;
        
        /**
         * Stays true until the first item arrives; onCompleted reads it to choose between
         * completing the child and switching to the fallback.
         */
        public boolean firstEmission;
        
        public SecondSubscriber(RxSubscriber<? super T> child, SwappableSubscription arbiter, RequestArbiter producer, RxObservable<? extends T> next) {
            this.child = child;
            this.arbiter = arbiter;
            this.producer = producer;
            this.next = next;
            this.firstEmission = true;
            this.wip = new AtomicInteger();
        }
        
        @Override
        public void setProducer(RxProducer n) {
            producer.setProducer(n);
        }

        @Override
        public void onCompleted() {
            if (!firstEmission) {
                child.onCompleted();
            } else {
                if (child.isUnsubscribed()) {
                    return;
                }
                // Clearing active before draining is what lets the drain loop subscribe the
                // fallback.
                active = false;
                drain(null);
            }
        }

        @Override
        public void onError(Throwable e) {
            child.onError(e);
        }

        @Override
        public void onNext(T t) {
            firstEmission = false;
            child.onNext(t);
            producer.produced(1L);
        }
        
        public void drain(RxObservable<? extends T> fs) {
            // Only one caller runs the loop; others raise wip and return. Example: if the first
            // source completes synchronously inside unsafeSubscribe, the nested drain(null) raises
            // wip from 1 to 2 and returns. The outer loop then decrements to 1, finds active false
            // with fs now null, subscribes the fallback and decrements to 0.
            if (wip.getAndIncrement() != 0) {
                return;
            }
            do {
                if (child.isUnsubscribed()) {
                    return;
                }
                if (!active) {
                    if (fs == null) {
                        FirstSubscriber<T> fsub = new FirstSubscriber<T>(child, producer);
                        arbiter.set(fsub);
                        active = true;
                        next.unsafeSubscribe(fsub);
                    } else {
                        active = true;
                        fs.unsafeSubscribe(this);
                        fs = null;
                    }
                }
            } while (wip.decrementAndGet() != 0);
        }
    }
    
    public static final class FirstSubscriber<T> extends RxSubscriber<T> {
        
        public final RxSubscriber<? super T> child;
        public final RequestArbiter producer;

        public FirstSubscriber(RxSubscriber<? super T> child, RequestArbiter producer) {
            this.child = child;
            this.producer = producer;
        }
        
        @Override
        public void setProducer(RxProducer n) {
            producer.setProducer(n);
        }

        @Override
        public void onCompleted() {
            child.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            child.onError(e);
        }

        @Override
        public void onNext(T t) {
            child.onNext(t);
            producer.produced(1L);
        }
        
    }
}
