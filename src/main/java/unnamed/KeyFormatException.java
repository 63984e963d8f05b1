package unnamed;

/**
 * A key in a form the requested address type cannot use.
 */
public class KeyFormatException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message says why the key doesn't fit.
     */
    public KeyFormatException(String message) {
        super(message);
    }
}
