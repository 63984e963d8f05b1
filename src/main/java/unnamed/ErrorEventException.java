package unnamed;

/**
 * Carries a ready error event through an Rx chain to the view model's error handler.
 */
public class ErrorEventException extends RuntimeException {
    public final LedgerErrorEvent error;

    public ErrorEventException(LedgerErrorEvent error) {
        // Message and cause come from the event, so ordinary exception logging still shows them.
        super(error.message, error.throwable);
        this.error = error;
    }
}
