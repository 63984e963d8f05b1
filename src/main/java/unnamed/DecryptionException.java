package unnamed;

/**
 * Encrypted key material could not be opened: wrong password or damaged data.
 */
public class DecryptionException extends Exception {
    /**
     * Checked, so every caller must handle a failed decryption.
     */
    public DecryptionException(String message) {
        super(message);
    }

    public DecryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
