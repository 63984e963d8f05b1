package unnamed;

/**
 * A TRON account's energy from frozen TRX: its limit and the amount used.
 */
public class EnergyResource {
    /**
     * Neither value is checked against the other; limit minus used is what is left.
     */
    private final long limit;
    private final long used;

    public EnergyResource(long limit, long used) {
        this.limit = limit;
        this.used = used;
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }
}
