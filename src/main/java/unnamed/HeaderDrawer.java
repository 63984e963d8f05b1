/*
 * Draws one already-measured header view onto the list's canvas at a given offset. When the layout
 * manager clips to padding, drawing is first confined to the list's padded area, trimmed by the
 * header's margin along the edge that the layout's orientation decides. The canvas is saved before
 * and restored after, so nothing drawn later is affected.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view at its bounds, clipped to the list's padding when the list clips to it.
 */
public class HeaderDrawer {

    private final SectionProvider sectionProvider;
    private final OffsetCalculator offsetCalculator = new OffsetCalculator();
    /**
     * Reused on every call: getMargins first fills it with the header's margins, then it is
     * overwritten with the clip bounds.
     */
    private final Rect clipRect = new Rect();

    public HeaderDrawer(SectionProvider sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View header, Rect offset) {
        canvas.save();
        if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().getClipToPadding()) {
            offsetCalculator.getMargins(clipRect, header);
            if (sectionProvider.getOrientation(recyclerView) == RecyclerView.VERTICAL) {
                // Arguments are evaluated before set runs, so clipRect.right is still the header's
                // right margin; for example, width 1080, right padding 0 and margin 16 give a
                // right clip edge of 1064.
                clipRect.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getWidth() - recyclerView.getPaddingRight() - clipRect.right,
                        recyclerView.getHeight() - recyclerView.getPaddingBottom());
            } else {
                // For the other orientation the header's bottom margin is taken off the bottom
                // edge instead.
                clipRect.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        recyclerView.getWidth() - recyclerView.getPaddingRight(),
                        recyclerView.getHeight() - recyclerView.getPaddingBottom() - clipRect.bottom);
            }
            canvas.clipRect(clipRect);
        }
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        // Undoes both the clip and the translation so the list's later drawing is unaffected.
        canvas.restore();
    }
}
