/*
 * Copies a view's margins from its layout params into a Rect supplied by the caller.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a view's layout margins.
 */
public class OffsetCalculator {

    /**
     * The Rect is always overwritten. A view whose params carry no margins, or that has no params,
     * gets all zeros.
     */
    public void getMargins(Rect margins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            margins.set(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        } else {
            margins.set(0, 0, 0, 0);
        }
    }
}
