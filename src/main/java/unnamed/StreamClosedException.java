package unnamed;

/**
 * The connection to the hardware wallet was closed while a request was open.
 */
public class StreamClosedException extends RuntimeException {
    /**
     * This is unchecked, so it passes through callers that do not declare it.
     */
    public StreamClosedException(String message) {
        super(message);
    }
}
