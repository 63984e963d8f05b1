package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives the measured header view for an adapter position.
 */
public interface HeaderProvider {
    /**
     * position is an adapter position; the view comes back already measured, ready to draw.
     */
    View getHeaderView(RecyclerView recyclerView, int position);

    void invalidate();
}
