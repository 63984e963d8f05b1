package unnamed;

/**
 * The password does not open the account's key.
 */
public class PasswordException extends Exception {
    /**
     * Checked, so callers must handle a wrong password explicitly.
     */
    public PasswordException(String message) {
        super(message);
    }
}
