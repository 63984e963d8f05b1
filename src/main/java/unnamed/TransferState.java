package unnamed;

/**
 * Stages a transfer goes through, as reported to TransferListener.onStateChange.
 */
public enum TransferState {
    /**
     * ordinal() follows the order listed here.
     */
    IDLE, CONNECTING, TRANSFERRING, COMPLETED, FAILED, CANCELLED
}
