/*
 * Gives header views for sticky headers, cached by header id. The first request for an id creates
 * a view holder through the adapter, binds it for that position, measures it and lays it out, then
 * stores its view. Later requests for any position with the same id get that same view without
 * rebinding. invalidate empties the cache, so the next requests rebuild every header.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates, binds, measures and lays out one header view per header id, and keeps it until
 * invalidate.
 */
public class StickyHeaderViewProvider implements HeaderProvider {

    private final StickyHeaderProvider adapter;
    private final SectionProvider sectionProvider;
    /**
     * The view kept for an id stays the same instance until invalidate, which callers that compare
     * headers by reference depend on.
     */
    private final LongSparseArray<View> headerViews = new LongSparseArray<>();

    public StickyHeaderViewProvider(StickyHeaderProvider adapter, SectionProvider sectionProvider) {
        this.adapter = adapter;
        this.sectionProvider = sectionProvider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headerViews.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                // Missing params default to wrap content, so the width and height read for
                // measuring below exist.
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;
            // Across the scroll direction the header gets exactly the list's size, and along it
            // any size it needs; getChildMeasureSpec then takes off the list's padding and applies
            // the header's own width or height.
            if (sectionProvider.getOrientation(parent) == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at the origin with its measured size; it is not a child of the list, so its
            // place on screen is not set here.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerViews.put(headerId, header);
        }
        return header;
    }

    @Override
    public void invalidate() {
        headerViews.clear();
    }
}
