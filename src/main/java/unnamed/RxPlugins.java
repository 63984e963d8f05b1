/*
 * Routes errors that have no subscriber: onError tries the installed handler, and when none is set
 * or it throws, passes the error to the current thread's uncaught-exception handler, or prints it
 * if there is none.
 */
package unnamed;

/**
 * Where errors that cannot reach a subscriber go.
 */
public final class RxPlugins {
    public static volatile RxAction1<Throwable> errorHandler;

    public static void onError(Throwable e) {
        RxAction1<Throwable> handler = errorHandler;
        if (handler != null) {
            try {
                handler.call(e);
                return;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Reached when no handler is set or the handler threw; in that case the handler's own
        // exception was printed and the original error still goes on here.
        Thread current = Thread.currentThread();
        Thread.UncaughtExceptionHandler ueh = current.getUncaughtExceptionHandler();
        if (ueh != null) {
            ueh.uncaughtException(current, e);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Rethrows VM errors; anything else goes to the observer's onError with the value attached.
     */
    public static void throwOrReport(Throwable e, Observer<?> o, Object value) {
        if (e instanceof VirtualMachineError) {
            throw (VirtualMachineError) e;
        }
        o.onError(ErrorUtils.addValue(e, value));
    }

    public static void onNextError(Throwable e, Observer<?> o, Object value) {
        throwOrReport(e, o, value);
    }
}
