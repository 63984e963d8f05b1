package unnamed;

/**
 * Follows one task: start, progress, retries, then its result, an error code or a cancel.
 */
public interface TaskObserver {
    /**
     * Called first, before any progress, retry or outcome.
     */
    void onStart(int total);

    void onProgress(int progress);

    void onRetry(int retry);

    void onResult(Payload payload);

    void onError(int code);

    void onCancel();

    void onComplete();
}
