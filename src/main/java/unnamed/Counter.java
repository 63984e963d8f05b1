package unnamed;

/**
 * Adds values to a running total.
 */
public interface Counter {
    /**
     * Each call adds value to the total, so repeated values add up.
     */
    void add(long value);
}
