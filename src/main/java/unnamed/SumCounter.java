/*
 * Adds values into one atomic running total; concurrent adds are all counted, and overflow wraps.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class SumCounter implements Counter {

    public final AtomicLong total = new AtomicLong();

    @Override
    public void add(long value) {
        total.getAndAdd(value);
    }

}
