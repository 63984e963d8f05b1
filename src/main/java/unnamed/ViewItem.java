package unnamed;

import android.view.View;

/**
 * One view of a tree, with the id it is reported under.
 */
public class ViewItem {
    public final int id;
    public final View view;

    /**
     * The id is stored as given and is separate from view.getId().
     */
    public ViewItem(int id, View view) {
        this.id = id;
        this.view = view;
    }

    public int getId() {
        return id;
    }

    public View getView() {
        return view;
    }
}
