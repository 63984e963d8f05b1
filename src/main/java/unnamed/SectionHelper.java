/*
 * Places a sticky section header for a RecyclerView. isHeaderPosition finds where sections start
 * from the adapter's header ids. calculateHeaderBounds puts the current header just above its
 * first visible item, no higher than the list's leading edge, then moves it back when the next
 * section's header would overlap it. Positions follow layout order, which runs backwards in a
 * reverse layout. The helpers share two scratch rects that each fills from the offset calculator
 * just before reading them, so calls must not run concurrently.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Works out which positions start a section and where the sticky header goes, including the push
 * of the current header by the next one.
 */
public class SectionHelper {

    private final StickyHeaderProvider adapter;
    private final HeaderProvider headerProvider;
    private final SectionProvider sectionProvider;
    private final OffsetCalculator offsetCalculator;
    /**
     * Scratch rects for margins, shared by all methods; a callee may overwrite them, so each
     * method fetches margins again after calling another helper.
     */
    private final Rect tempRect1 = new Rect();
    private final Rect tempRect2 = new Rect();

    public SectionHelper(StickyHeaderProvider adapter, HeaderProvider headerProvider,
                         SectionProvider sectionProvider, OffsetCalculator offsetCalculator) {
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.sectionProvider = sectionProvider;
        this.offsetCalculator = offsetCalculator;
    }

    /**
     * Whether the view at this position is at (or past) the list's leading edge, so the sticky
     * header sits over it.
     */
    public boolean isHeaderView(View itemView, int orientation, int position) {
        // The item is at the edge when its top (or left) is at or above its own leading margin;
        // e.g. top margin 8 and top 5 give true if the position's header id is 0 or more.
        offsetCalculator.getMargins(tempRect1, itemView);
        int offset;
        int margin;
        if (orientation == RecyclerView.VERTICAL) {
            offset = itemView.getTop();
            margin = tempRect1.top;
        } else {
            offset = itemView.getLeft();
            margin = tempRect1.left;
        }
        return offset <= margin && adapter.getHeaderId(position) >= 0;
    }

    /**
     * Whether this position is the first of its section.
     */
    public boolean isHeaderPosition(int position, boolean isReverseLayout) {
        // Out-of-range positions and negative ids never start a section.
        if (outOfBounds(position)) {
            return false;
        }
        long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // The neighbour before this one in layout order is position - 1, or position + 1 when
        // reversed; past either end it keeps -1, which never equals a non-negative id.
        long previousHeaderId = -1;
        int previousPosition = position + (isReverseLayout ? 1 : -1);
        if (!outOfBounds(previousPosition)) {
            previousHeaderId = adapter.getHeaderId(previousPosition);
        }
        // The first item in layout order always starts a section; e.g. ids [0, 0, 1] unreversed:
        // position 2 differs from position 1, so true; position 1 matches position 0, so false.
        int firstPosition = isReverseLayout ? adapter.getItemCount() - 1 : 0;
        return position == firstPosition || headerId != previousHeaderId;
    }

    private boolean outOfBounds(int position) {
        return position < 0 || position >= adapter.getItemCount();
    }

    /**
     * Fills bounds with where header is drawn over firstView, and only the first header can be
     * pushed; the push branch relies on isPushedOffscreen having found a non-null unobscured view,
     * which firstViewUnobscured finds again because nothing changes in between.
     */
    public void calculateHeaderBounds(Rect bounds, RecyclerView recyclerView, View header, View firstView,
                                      boolean firstHeader) {
        int orientation = sectionProvider.getOrientation(recyclerView);
        initDefaultOffset(bounds, recyclerView, header, firstView, orientation);
        if (firstHeader && isPushedOffscreen(recyclerView, header)) {
            View viewAfterNextHeader = firstViewUnobscured(recyclerView, header);
            int position = recyclerView.getChildAdapterPosition(viewAfterNextHeader);
            View secondHeader = headerProvider.getHeaderView(recyclerView, position);
            translateWithNextHeader(recyclerView, orientation, bounds, header, viewAfterNextHeader, secondHeader);
        }
    }

    private void initDefaultOffset(Rect bounds, RecyclerView recyclerView, View header, View firstView,
                                   int orientation) {
        // tempRect1 holds the header's own margins, while firstView's margins come from its layout
        // params and are zero when those are not margin params.
        offsetCalculator.getMargins(tempRect1, header);
        ViewGroup.LayoutParams params = firstView.getLayoutParams();
        int leftMargin = 0;
        int topMargin = 0;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            leftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
            topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        int x;
        int y;
        if (orientation == RecyclerView.VERTICAL) {
            x = firstView.getLeft() - leftMargin + tempRect1.left;
            // The header sits just above firstView but no higher than the list top plus its top
            // margin; e.g. firstView top 300, header height 50, no margins or padding gives y =
            // 250, while firstView top 20 gives max(-30, 0) = 0, so the header sticks.
            y = Math.max(firstView.getTop() - topMargin - header.getHeight() - tempRect1.bottom,
                    listTop(recyclerView) + tempRect1.top);
        } else {
            y = firstView.getTop() - topMargin + tempRect1.top;
            x = Math.max(firstView.getLeft() - leftMargin - header.getWidth() - tempRect1.right,
                    listLeft(recyclerView) + tempRect1.left);
        }
        bounds.set(x, y, x + header.getWidth(), y + header.getHeight());
    }

    private boolean isPushedOffscreen(RecyclerView recyclerView, View stickyHeader) {
        // Null when every child is under the header or there are no children; then nothing pushes.
        View viewAfterHeader = firstViewUnobscured(recyclerView, stickyHeader);
        if (viewAfterHeader == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(viewAfterHeader);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        boolean reverse = sectionProvider.isReverseLayout(recyclerView);
        // Only a view that starts a new section brings a second header, drawn just above it; e.g.
        // view top 80, next header 50 high, no margins gives 30, which is above a sticky header
        // bottom of 50, so the header is pushed.
        if (position > 0 && isHeaderPosition(position, reverse)) {
            View nextHeader = headerProvider.getHeaderView(recyclerView, position);
            offsetCalculator.getMargins(tempRect1, nextHeader);
            offsetCalculator.getMargins(tempRect2, stickyHeader);
            if (sectionProvider.getOrientation(recyclerView) == RecyclerView.VERTICAL) {
                int topOfNextHeader = viewAfterHeader.getTop() - tempRect1.bottom - nextHeader.getHeight() - tempRect1.top;
                int bottomOfThisHeader = recyclerView.getPaddingTop() + stickyHeader.getBottom() + tempRect2.top + tempRect2.bottom;
                return topOfNextHeader < bottomOfThisHeader;
            } else {
                int leftOfNextHeader = viewAfterHeader.getLeft() - tempRect1.right - nextHeader.getWidth() - tempRect1.left;
                int rightOfThisHeader = recyclerView.getPaddingLeft() + stickyHeader.getRight() + tempRect2.left + tempRect2.right;
                return leftOfNextHeader < rightOfThisHeader;
            }
        }
        return false;
    }

    private void translateWithNextHeader(RecyclerView recyclerView, int orientation, Rect translation,
                                         View currentHeader, View viewAfterNextHeader, View nextHeader) {
        offsetCalculator.getMargins(tempRect1, nextHeader);
        offsetCalculator.getMargins(tempRect2, currentHeader);
        if (orientation == RecyclerView.VERTICAL) {
            int topOfStickyHeader = listTop(recyclerView) + tempRect2.top + tempRect2.bottom;
            // Where the current header must start so that it ends at the next header's top; e.g.
            // view top 80, both headers 50 high, no margins or padding gives 80 - 50 - 50 - 0 =
            // -20, which is added to translation.top.
            int shift = viewAfterNextHeader.getTop() - nextHeader.getHeight() - tempRect1.bottom - tempRect1.top
                    - currentHeader.getHeight() - topOfStickyHeader;
            if (shift < topOfStickyHeader) {
                translation.top += shift;
            }
        } else {
            int leftOfStickyHeader = listLeft(recyclerView) + tempRect2.left + tempRect2.right;
            int shift = viewAfterNextHeader.getLeft() - nextHeader.getWidth() - tempRect1.right - tempRect1.left
                    - currentHeader.getWidth() - leftOfStickyHeader;
            if (shift < leftOfStickyHeader) {
                translation.left += shift;
            }
        }
    }

    /**
     * Walks the children in layout order, starting from the last child in a reverse layout, and
     * returns the first not covered by header, or null.
     */
    private View firstViewUnobscured(RecyclerView parent, View header) {
        boolean reverse = sectionProvider.isReverseLayout(parent);
        int step = reverse ? -1 : 1;
        int from = reverse ? parent.getChildCount() - 1 : 0;
        for (int i = from; i >= 0 && i <= parent.getChildCount() - 1; i += step) {
            View child = parent.getChildAt(i);
            if (!isObscuredByHeader(parent, child, header, sectionProvider.getOrientation(parent))) {
                return child;
            }
        }
        return null;
    }

    private boolean isObscuredByHeader(RecyclerView parent, View item, View header, int orientation) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
        offsetCalculator.getMargins(tempRect1, header);
        int position = parent.getChildAdapterPosition(item);
        // Only an item whose section header is this very header instance counts, compared by
        // reference, which relies on the header provider returning the same cached view for each
        // header id; items without an adapter position are never obscured.
        if (position == RecyclerView.NO_POSITION || headerProvider.getHeaderView(parent, position) != header) {
            return false;
        }
        if (orientation == RecyclerView.VERTICAL) {
            // Covered when the item's outer top, margin included, lies above the header's bottom
            // plus both header margins.
            int itemTop = item.getTop() - params.topMargin;
            int headerBottom = listTop(parent) + header.getBottom() + tempRect1.bottom + tempRect1.top;
            return itemTop < headerBottom;
        } else {
            int itemLeft = item.getLeft() - params.leftMargin;
            int headerRight = listLeft(parent) + header.getRight() + tempRect1.right + tempRect1.left;
            return itemLeft < headerRight;
        }
    }

    private int listTop(RecyclerView view) {
        // Padding counts as the leading edge only when the layout manager clips to padding;
        // otherwise the header sticks at 0, over the padding.
        return view.getLayoutManager() != null && view.getLayoutManager().getClipToPadding() ? view.getPaddingTop() : 0;
    }

    private int listLeft(RecyclerView view) {
        return view.getLayoutManager() != null && view.getLayoutManager().getClipToPadding() ? view.getPaddingLeft() : 0;
    }
}
