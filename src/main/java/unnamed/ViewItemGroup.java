/*
 * Extends a view item with an ordered, growable list of child items, so a view tree can be held as
 * nested groups; duplicates and insertion order are kept.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view item that holds child items.
 */
public class ViewItemGroup extends ViewItem {
    public final List<ViewItem> children = new ArrayList<>();

    public ViewItemGroup(int id, View view) {
        super(id, view);
    }

    public void addChild(ViewItem child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Throws IndexOutOfBoundsException unless index lies in 0 to getChildCount() minus one.
     */
    public ViewItem getChildAt(int index) {
        return children.get(index);
    }
}
