/*
 * Mutable holder for a log record, with a logger, level, format, arguments, message, throwable and
 * tag. Setters fill it field by field, and only the level has a getter.
 */
package unnamed;

public class LogEntry implements Loggable {

    public Logger logger;

    public LogLevel level;

    /**
     * Values for the placeholders in format; nothing here combines them with format or message.
     */
    public Object[] arguments;

    public String format;

    public String message;

    public Throwable throwable;

    public String tag;

    public void setFormat(String format) {
        this.format = format;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setFormatter(LogFormatter logFormatter) {

    }

    public void setTimestamp(long timestamp) {

    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(LogLevel logLevel) {
        this.level = logLevel;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }
}
