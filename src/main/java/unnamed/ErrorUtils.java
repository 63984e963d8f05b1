/*
 * Tags a Throwable with the value being emitted when it arose. addValue walks to the last cause in
 * the chain and sets an OnNextValue there; when that cause cannot be set, the OnNextValue is added
 * as a suppressed exception on the outer error.
 */
package unnamed;

/**
 * Attaches the item being emitted to an error, as the last cause of its chain.
 */
public final class ErrorUtils {

    public static final class OnNextValue extends RuntimeException {
        public final Object value;

        public OnNextValue(Object value) {
            super("OnError while emitting onNext value: " + value);
            this.value = value;
        }
    }

    public static Throwable addValue(Throwable e, Object value) {
        if (e == null) {
            e = new NullPointerException();
        }
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // Tagging twice with the same value (compared by identity) returns e untouched.
        if (root instanceof OnNextValue && ((OnNextValue) root).value == value) {
            return e;
        }
        OnNextValue cause = new OnNextValue(value);
        try {
            root.initCause(cause);
        } catch (IllegalStateException | IllegalArgumentException ex) {
            e.addSuppressed(cause);
        }
        return e;
    }
}
