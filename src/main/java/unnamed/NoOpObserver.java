/*
 * Gives one shared TaskObserver whose callbacks all do nothing, usable wherever an observer is
 * required but no reaction is wanted.
 */
package unnamed;

/**
 * Implements every TaskObserver callback as a no-op.
 */
public class NoOpObserver implements TaskObserver {

    public static NoOpObserver INSTANCE;

    /**
     * The instance is created on the first call; synchronized so that threads racing on that first
     * call get the same instance.
     */
    public static synchronized NoOpObserver getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoOpObserver();
        }

        return INSTANCE;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onResult(Payload payload) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart(int total) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRetry(int retry) {

    }
}
