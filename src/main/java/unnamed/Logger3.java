/*
 * Extends BaseLogger with a settable tag and leveled logging of strings, objects and throwables,
 * each flagged as execution log or not.
 */
package unnamed;

/**
 * Used to log strings, objects and throwables
 */
public interface Logger3 extends BaseLogger {
    public void setTag(String tag);
    public void logString(LogLevel level, String logString, boolean isExecutionLog);
    public void logObject(LogLevel level, Object logObject, String logHeader, boolean isExecutionLog);
    public void logThrowable(LogLevel level, String logHeader, Throwable logThrowable, boolean isExecutionLog);
}
