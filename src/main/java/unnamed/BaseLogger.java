package unnamed;

/**
 * A logger with a lowest level below which records are dropped.
 */
public interface BaseLogger {
    /**
     * Records below this level are dropped; higher levels still pass.
     */
    void setLevel(LogLevel level);

    LogLevel getLevel();
}
