/*
 * Draws a divider drawable after each child of a RecyclerView: below it in vertical orientation,
 * to its right otherwise. getItemOffsets reserves the drawable's intrinsic height or width for
 * every item, and onDraw paints the drawable into that gap. divider, orientation and
 * showLastDivider are public fields that must be set before the list draws. divider must be
 * non-null, since every path reads its size.
 */
package com.brilefen.wallet.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.DensityUtils;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;
    public int orientation;
    public boolean showLastDivider;

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Any orientation other than VERTICAL is treated as horizontal. Space is reserved even for
        // the last item, whatever showLastDivider says.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public final void drawVertical(Canvas canvas, RecyclerView parent) {
        // Vertical dividers are inset 19 dp from each side of the padded width.
        int left = (int) (parent.getPaddingLeft() + DensityUtils.dpToPx(19));
        int right = (int) (parent.getWidth() - parent.getPaddingRight() - DensityUtils.dpToPx(19));
        // This counts attached children, not adapter items. With showLastDivider false, the last
        // visible child gets no line, even when more items follow off screen.
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just below the child's bottom margin and is as tall as the
            // drawable.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Horizontal dividers span the parent's full padded height, with no inset.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just right of the child's right margin and is as wide as the
            // drawable.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
