package unnamed;

/**
 * Told the outcome of an update check; by default an up-to-date app needs nothing done.
 */
public class UpdateCallback {
    /**
     * Empty by default; subclasses override it to act when there is no update.
     */
    public void onNoUpdate() {
    }
}
