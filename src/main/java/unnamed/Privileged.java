/*
 * Lets an action whose run may throw any Exception execute inside AccessController.doPrivileged.
 */
package unnamed;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Runs an action under AccessController.doPrivileged; a checked failure comes back as
 * IllegalStateException.
 */
public final class Privileged {

    public interface Action<T> {
        T run() throws Exception;
    }

    public static <T> T run(final Action<T> action) {
        try {
            return AccessController.doPrivileged((PrivilegedExceptionAction<T>) action::run);
        } catch (PrivilegedActionException e) {
            // getException is the checked exception run threw; unchecked exceptions are not
            // wrapped by doPrivileged and pass through as they are.
            throw new IllegalStateException(e.getException());
        }
    }
}
