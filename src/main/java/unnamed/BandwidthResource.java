package unnamed;

/**
 * A TRON account's bandwidth: the free daily allowance and the part staked by frozen TRX, each
 * with its limit and the amount used.
 */
public class BandwidthResource {
    private final long freeLimit;
    private final long freeUsed;
    private final long limit;
    private final long used;

    /**
     * Values are kept as given; nothing checks that they are non-negative or that used stays
     * within its limit.
     */
    public BandwidthResource(long freeLimit, long freeUsed, long limit, long used) {
        this.freeLimit = freeLimit;
        this.freeUsed = freeUsed;
        this.limit = limit;
        this.used = used;
    }

    public long getFreeLimit() {
        return freeLimit;
    }

    public long getFreeUsed() {
        return freeUsed;
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }
}
