/*
 * Callbacks for start, stop, pause and resume; the interface itself fixes no call order.
 */
package unnamed;

public interface StateCallbacks {
    public void onStart();
    public void onStop();
    public void onPause();
    public void onResume();
}
