package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items are grouped under sticky section headers: items with the same header id
 * share one header; a negative id means no header.
 */
public interface StickyHeaderProvider<VH extends RecyclerView.ViewHolder> {
    /**
     * Equal ids share one cached header view; a negative id means the item has no header.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
