/*
 * Answers a SectionProvider's layout questions by reading the RecyclerView's current layout
 * manager on each call, so a manager set later is picked up.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout facts read from the list's LinearLayoutManager.
 */
public class DefaultSectionProvider implements SectionProvider {

    /**
     * Throws IllegalStateException when there is no layout manager or it is some other kind;
     * GridLayoutManager passes because it extends LinearLayoutManager.
     */
    private static LinearLayoutManager linear(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Section headers need a LinearLayoutManager");
        }
        return (LinearLayoutManager) manager;
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        return linear(recyclerView).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        return linear(recyclerView).getReverseLayout();
    }
}
