package unnamed;

import com.google.common.base.Preconditions;

import io.grpc.ConnectivityState;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Helper class to report connectivity state transitions.
 */
public final class ConnectivityStateManager {
  /**
   * SHUTDOWN is terminal: setState ignores every change once it is reached. Volatile so readers on
   * other threads see the latest state.
   */
  public volatile ConnectivityState state = ConnectivityState.IDLE;

  public ArrayList<StateListener> listeners = new ArrayList<>();

  public static final class StateListener {
    public Executor executor;

    public Runnable callback;

    public void runCallback() {
      executor.execute(callback);
    }
  }

  /**
   * Does nothing if the state is unchanged. Listeners fire once: the list is replaced before the
   * callbacks run, so each must register again to hear later changes.
   */
  public final void setState(ConnectivityState newState) {
    if (state != newState && state != ConnectivityState.SHUTDOWN) {
      state = newState;
      if (listeners.isEmpty()) {
        return;
      }
      // Callbacks may add listeners to the new list while the saved one is iterated, without
      // concurrent modification.
      ArrayList<StateListener> savedListeners = listeners;
      listeners = new ArrayList<>();

      for (StateListener listener : savedListeners) {
        listener.runCallback();
      }
    }
  }

  /**
   * Report a transition into a new state. This will trigger any registered callbacks for old state
   * transitions.
   *
   * @throws IllegalStateException if this manager is disabled.
   */
  public void updateState(ConnectivityState newState) {
    Preconditions.checkNotNull(newState, "newState");
    Preconditions.checkState(!isDisabled(), "ConnectivityStateManager is already disabled");
    setState(newState);
  }

  public boolean isDisabled() {
    // updateState rejects null, so only a direct null assignment reaches this state.
    return state == null;
  }
}
