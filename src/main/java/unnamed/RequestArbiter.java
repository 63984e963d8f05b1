/*
 * Keeps a running total of requested items and forwards each new request both to that total and to
 * the current producer; produced subtracts delivered items, and setProducer asks a newly installed
 * producer for the whole remaining total. The total and the producer are read and written under
 * this object's lock, while the producer is always called outside it.
 */
package unnamed;

/**
 * Keeps the count of outstanding requests across a change of producer: a new producer is asked
 * for what the previous one has not yet delivered.
 */
public final class RequestArbiter implements RxProducer {
    public long requested;
    public RxProducer currentProducer;

    @Override
    public void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("n >= 0 required");
        }
        if (n == 0) {
            return;
        }
        RxProducer p;
        synchronized (this) {
            long r = requested + n;
            // A sum past Long.MAX_VALUE wraps to a negative number, so it is clamped there; e.g.
            // MAX_VALUE - 1 plus 5 stays at MAX_VALUE.
            requested = r < 0 ? Long.MAX_VALUE : r;
            p = currentProducer;
        }
        if (p != null) {
            p.request(n);
        }
    }

    public void produced(long n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n > 0 required");
        }
        synchronized (this) {
            if (requested != Long.MAX_VALUE) {
                long r = requested - n;
                if (r < 0) {
                    throw new IllegalStateException("more items arrived than were requested");
                }
                requested = r;
            }
        }
    }

    public void setProducer(RxProducer newProducer) {
        long r;
        synchronized (this) {
            currentProducer = newProducer;
            r = requested;
        }
        if (newProducer != null && r != 0) {
            newProducer.request(r);
        }
    }
}
