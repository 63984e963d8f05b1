/*
 * Immutable name and number pair printed as "name-sequence", plus one process-wide counter for
 * handing out increasing ids.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class NamedSequence {
    public static final AtomicLong counter = new AtomicLong();

    public final String name;
    public final long sequence;

    public NamedSequence(String name, long sequence) {
        this.name = name;
        this.sequence = sequence;
    }

    /**
     * Atomic increment shared by all callers. The first call returns 1, concurrent calls get
     * distinct values, and the constructor never uses it.
     */
    public static long nextId() {
        return counter.incrementAndGet();
    }

    @Override
    public String toString() {
        // Example: name "job" with sequence 3 prints "job-3".
        return name + "-" + sequence;
    }
}
