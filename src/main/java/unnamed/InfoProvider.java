package unnamed;

/**
 * Keeps collected info in one place and gives back the latest.
 */
public interface InfoProvider {
    /**
     * After this call, current() returns the latest stored record.
     */
    void collect(InfoEntity entity);

    /**
     * The latest stored record, or null when there is none.
     */
    InfoEntity current();
}
