package unnamed;

/**
 * A derivation path that cannot be parsed or used.
 */
public class PathException extends RuntimeException {
    /**
     * Unchecked, so it propagates without throws clauses.
     */
    public PathException(String message) {
        super(message);
    }
}
