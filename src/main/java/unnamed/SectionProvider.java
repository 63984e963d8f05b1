package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the section headers how the list is laid out.
 */
public interface SectionProvider {
    /**
     * Anything other than RecyclerView.VERTICAL is treated as horizontal by the callers.
     */
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
