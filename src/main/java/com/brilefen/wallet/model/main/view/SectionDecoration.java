/*
 * Reserves space for section header items in a RecyclerView and paints header views over the list.
 * getItemOffsets asks SectionHelper whether an adapter position carries a header and, if so, sizes
 * the offset from the view HeaderProvider returns plus the margins OffsetCalculator reports.
 * onDrawOver walks the attached children, works out each header's bounds into a Rect cached per
 * adapter position, and passes the view and bounds to HeaderDrawer. invalidateCache drops both the
 * provider's header views and the cached bounds together.
 */
package com.brilefen.wallet.model.main.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DefaultSectionProvider;
import unnamed.HeaderDrawer;
import unnamed.HeaderProvider;
import unnamed.OffsetCalculator;
import unnamed.SectionHelper;
import unnamed.SectionProvider;
import unnamed.StickyHeaderProvider;
import unnamed.StickyHeaderViewProvider;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    public final StickyHeaderProvider adapter;
    public final HeaderDrawer headerDrawer;
    public final HeaderProvider headerProvider;
    public final OffsetCalculator offsetCalculator;
    public final SectionProvider sectionProvider;

    public final SectionHelper sectionHelper;

    /**
     * Bounds per adapter position, reused across frames so drawing does not allocate a new Rect
     * for every header on every pass; entries are removed only by invalidateCache.
     */
    public final SparseArray<Rect> rectCache = new SparseArray<>();
    /**
     * Scratch rectangle that getMargins fills on each applyOffset call; one instance is shared by
     * every call.
     */
    public final Rect decorationInsets = new Rect();

    /**
     * Chains through the longer constructors with a DefaultSectionProvider and a fresh
     * OffsetCalculator, ending in the six-argument constructor that stores everything.
     */
    public SectionDecoration(StickyHeaderProvider stickyHeaderProvider) {
        this(stickyHeaderProvider, new DefaultSectionProvider(), new OffsetCalculator());
    }

    public View getHeaderView(RecyclerView recyclerView, int i) {
        return headerProvider.getHeaderView(recyclerView, i);
    }

    public void invalidateCache() {
        headerProvider.invalidate();
        rectCache.clear();
    }

    /**
     * Sets only the leading edge of the offset and leaves the other edges as they were. For a
     * vertical list with a header 48 px tall and top and bottom margins of 8 and 4, rect.top
     * becomes 48 + 8 + 4 = 60. A horizontal list uses the width plus the left and right margins
     * instead.
     */
    public final void applyOffset(Rect rect, View view, int sectionOrientation) {
        offsetCalculator.getMargins(decorationInsets, view);
        if (sectionOrientation == RecyclerView.VERTICAL) {
            rect.top = view.getHeight() + decorationInsets.top + decorationInsets.bottom;
        } else {
            rect.left = view.getWidth() + decorationInsets.left + decorationInsets.right;
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Views that are animating out or not yet bound report NO_POSITION and get no header
        // space.
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        if (childAdapterPosition != RecyclerView.NO_POSITION) {
            // The reverse-layout flag goes to the helper so it can judge which item of a section
            // carries the header when the list runs backwards.
            if (sectionHelper.isHeaderPosition(childAdapterPosition, sectionProvider.isReverseLayout(recyclerView))) {
                applyOffset(rect, getHeaderView(recyclerView, childAdapterPosition), sectionProvider.getOrientation(recyclerView));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);
        int childCount = recyclerView.getChildCount();
        // Nothing is drawn when no children are attached or the adapter reports no items.
        if (childCount <= 0 || adapter.getItemCount() <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
            if (childAdapterPosition != RecyclerView.NO_POSITION) {
                // The flag is both one of the two conditions that trigger drawing and an input to
                // calculateHeaderBounds below.
                boolean isHeaderView = sectionHelper.isHeaderView(childAt, sectionProvider.getOrientation(recyclerView), childAdapterPosition);
                if (isHeaderView || sectionHelper.isHeaderPosition(childAdapterPosition, sectionProvider.isReverseLayout(recyclerView))) {
                    View headerView = headerProvider.getHeaderView(recyclerView, childAdapterPosition);
                    // The Rect is created lazily the first time a position needs drawing and
                    // reused afterwards.
                    Rect rect = rectCache.get(childAdapterPosition);
                    if (rect == null) {
                        rect = new Rect();
                        rectCache.put(childAdapterPosition, rect);
                    }
                    // Bounds are recomputed every frame even when a cached Rect exists, so the
                    // cache saves allocation only and never returns stale positions.
                    sectionHelper.calculateHeaderBounds(rect, recyclerView, headerView, childAt, isHeaderView);
                    headerDrawer.drawHeader(recyclerView, canvas, headerView, rect);
                }
            }
        }
    }

    /**
     * Builds the drawer and the sticky header view provider from the same section provider, so
     * both agree on orientation and layout direction.
     */
    public SectionDecoration(StickyHeaderProvider stickyHeaderProvider, SectionProvider sectionProvider, OffsetCalculator calculator) {
        this(stickyHeaderProvider, sectionProvider, calculator, new HeaderDrawer(sectionProvider), new StickyHeaderViewProvider(stickyHeaderProvider, sectionProvider));
    }

    /**
     * The SectionHelper receives the same provider, header provider, section provider and
     * calculator, so the bounds it computes match the offsets applied in getItemOffsets.
     */
    public SectionDecoration(StickyHeaderProvider stickyHeaderProvider, SectionProvider sectionProvider, OffsetCalculator calculator, HeaderDrawer headerDrawer, HeaderProvider headerProvider) {
        this(stickyHeaderProvider, headerDrawer, sectionProvider, calculator, headerProvider, new SectionHelper(stickyHeaderProvider, headerProvider, sectionProvider, calculator));
    }

    /**
     * Parameter order here differs from the other constructors: the drawer comes second and the
     * header provider fifth.
     */
    public SectionDecoration(StickyHeaderProvider stickyHeaderProvider, HeaderDrawer headerDrawer, SectionProvider sectionProvider, OffsetCalculator offsetCalculator, HeaderProvider headerProvider, SectionHelper sectionHelper) {
        adapter = stickyHeaderProvider;
        this.headerProvider = headerProvider;
        this.sectionProvider = sectionProvider;
        this.headerDrawer = headerDrawer;
        this.offsetCalculator = offsetCalculator;
        this.sectionHelper = sectionHelper;
    }
}
