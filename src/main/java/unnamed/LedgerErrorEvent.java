package unnamed;

/**
 * An error a view model reports to its screen: a code telling the kind of failure, an optional
 * message and the cause.
 */
public class LedgerErrorEvent {
    public final int errorCode;
    public final String message;
    public final Throwable throwable;

    /**
     * No argument is checked, so message and throwable may be null.
     */
    public LedgerErrorEvent(int errorCode, String message, Throwable throwable) {
        this.errorCode = errorCode;
        this.message = message;
        this.throwable = throwable;
    }
}
