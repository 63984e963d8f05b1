package unnamed;

import androidx.annotation.NonNull;

/**
 * Told when the user pulls far enough to start a refresh.
 */
public interface RefreshListener {
    /**
     * Receives the layout that started the refresh.
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
