/*
 * Narrows Callable so call() declares no checked exception to its callers.
 */
package unnamed;

import java.util.concurrent.Callable;

public interface ResultCallable<R> extends Callable<R> {

    @Override
    R call();
}
