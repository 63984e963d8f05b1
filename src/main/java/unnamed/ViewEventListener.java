/*
 * Joins three listener interfaces and adds callbacks for items and groups being measured,
 * positioned at relative coordinates, shown or hidden, and scrolled with a scroll value, theta and
 * x/y deltas.
 */
package unnamed;

public interface ViewEventListener
        extends ViewListener, BaseViewListener, ViewCallback {

    void onItemMeasured(ViewItem item, int measuredWidth, int measuredHeight);

    void onLayoutGroup(ViewItemGroup item, int measuredWidth, int measuredHeight);

    void onGroupPositioned(ViewItemGroup item, int relX, int relY);

    void onItemPositioned(ViewItem item, int relX, int relY);

    void onGroupVisibility(ViewItemGroup item, boolean active);

    void onItemVisibility(ViewItem item, boolean active);

    void onGroupScrolled(ViewItemGroup group, boolean leftEdge, float scroll, int theta, int deltaX, int deltaY);

    void onItemScrolled(ViewItem item, boolean visible, float scroll, int theta, int deltaX, int deltaY);
}
