package unnamed;

/**
 * Stores next, error and completed signals as plain objects in a queue.
 */
public final class NotificationLite {
    public static final Object COMPLETED = new Object();
    public static final Object NULL = new Object();

    public static final class OnError {
        public final Throwable e;

        public OnError(Throwable e) {
            this.e = e;
        }
    }

    public static <T> Object next(T t) {
        return t == null ? NULL : t;
    }

    public static Object completed() {
        return COMPLETED;
    }

    public static Object error(Throwable e) {
        return new OnError(e);
    }

    /**
     * Replays one signal; true when it was terminal.
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean accept(Observer<? super T> o, Object n) {
        if (n == COMPLETED) {
            o.onCompleted();
            return true;
        } else if (n == NULL) {
            o.onNext(null);
            return false;
        } else if (n instanceof OnError) {
            o.onError(((OnError) n).e);
            return true;
        }
        o.onNext((T) n);
        return false;
    }
}
