package unnamed;

/**
 * Severity of a log record, lowest first.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
