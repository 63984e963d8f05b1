package unnamed;

/**
 * Turns a log record into the line that is written.
 */
public interface LogFormatter {
    String format(LogEntry entry);
}
