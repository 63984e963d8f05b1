package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A header or footer of a RefreshLayout: its view, told when the layout's state changes.
 */
public interface RefreshComponent {
    @NonNull
    View getView();

    /**
     * Both states are passed so the component can react to the transition itself.
     */
    void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
