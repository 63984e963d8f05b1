/*
 * Lets several threads feed one downstream Observer while making sure only one thread delivers to
 * it at a time. A caller that finds another thread delivering (emitting is true) wraps its event
 * with NotificationLite, appends it to the shared AppendBuffer and returns at once. The thread
 * that won emitting delivers its own value, then drains whole buffers in a loop until it finds
 * none. The terminated flag drops any event that arrives after completion or error. Both flags and
 * the buffer are read and written under this object's monitor.
 */
package unnamed;

public class SerializedSubscriber<T> implements Observer<T> {
	public final Observer<? super T> downstream;
	  /**
	   * Volatile so the unlocked early-return check in each method sees writes from other threads;
	   * each method checks it again inside the lock.
	   */
	  public volatile boolean terminated;
	  /**
	   * Guarded by the monitor; true while one thread owns delivery to downstream.
	   */
	  public boolean emitting;
	  /**
	   * Null when nothing is pending; the drain loop takes the whole buffer at once and sets this
	   * back to null.
	   */
	  public AppendBuffer queue;
	  
	  public SerializedSubscriber(Observer<? super T> downstream)
	  {
		  this.downstream=downstream;
	  }
	
	@Override
	public void onCompleted() {
		// Fast path that skips the lock once terminated; the locked check below settles races
		// between two terminal calls.
		if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            terminated = true;
            // Another thread is delivering, so completion is queued behind any events it has not
            // drained yet, keeping their order.
            if (emitting) {
                AppendBuffer localQueue = queue;
                if (localQueue == null) {
                    localQueue = new AppendBuffer();
                    queue = localQueue;
                }
                localQueue.append(NotificationLite.completed());
                return;
            }
            emitting = true;
        }
        downstream.onCompleted();

	}

	@Override
	public void onError(Throwable e) {
		// The error goes to RxPlugins.onError before the terminated check, so this happens even
		// for errors that are dropped.
		RxPlugins.onError(e);
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            terminated = true;
            if (emitting) {
                AppendBuffer localQueue = queue;
                if (localQueue == null) {
                    localQueue = new AppendBuffer();
                    queue = localQueue;
                }
                localQueue.append(NotificationLite.error(e));
                return;
            }
            emitting = true;
        }
        downstream.onError(e);

	}

	@Override
	public void onNext(T t) {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }

            if (emitting) {
                AppendBuffer localQueue = queue;
                if (localQueue == null) {
                    localQueue = new AppendBuffer();
                    queue = localQueue;
                }
                localQueue.append(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        try {
            downstream.onNext(t);
        } catch (Throwable ex) {
            terminated = true;
            RxPlugins.onNextError(ex, downstream, t);
            return;
        }

        // Each pass takes the buffer under the lock and delivers outside it. emitting is cleared
        // only when the queue is null under that same lock. So a concurrent caller either sees
        // emitting true, and its event is drained here, or sees it false and delivers the event
        // itself.
        for (;;) {
            AppendBuffer q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    break;
                }
                queue = null;
            }
            Object[] localQueue = q.array;
			int len = localQueue.length;
			for (int i = 0; i < len; i++) {
				Object o = localQueue[i];
				if (o == null) {// rest of the buffer is unused
					break;
				}

				try {
					// A true result from accept ends delivery: terminated is set and the rest of
					// the buffer is not delivered.
					if (NotificationLite.accept(downstream, o)) {
						terminated = true;
						return;
					}
				} catch (Throwable ex) {
					terminated = true;
					RxPlugins.onError(ex);
					// The error passed downstream carries t, the value this thread delivered
					// first, and not the queued item that was being delivered.
					downstream.onError(ErrorUtils.addValue(ex, t));
					return;
				}
			}
        }


	}

	/**
	 * Growable array of pending notifications. Slots past size stay null, which is what the drain
	 * loop uses to stop.
	 */
	public static final class AppendBuffer {
		public Object[] array;
		public int size;

		
		public void append(Object value) {
            int s = size;
            Object[] a = this.array;
            if (a == null) {
                a = new Object[16];
                this.array = a;
            } else
            if (s == a.length) {
                // Grows by a quarter each time: 16 becomes 20 (16>>2 = 4), then 25, then 31.
                Object[] b = new Object[s + (s >> 2)];
                System.arraycopy(a, 0, b, 0, s);
                a = b;
                this.array = a;
            }
            a[s] = value;
            size = s + 1;
        }
	}
}
