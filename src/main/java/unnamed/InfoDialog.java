package unnamed;

import android.content.Context;

/**
 * The confirm dialog with a two-part body: a heading line and the detail lines under it.
 */
public class InfoDialog extends ConfirmDialog {

    public InfoDialog(Context context) {
        super(context);
    }

    public void setDetail(CharSequence heading, CharSequence detail) {
        // A blank line separates the heading from the detail; a null part shows as "null".
        setMessage(heading + "\n\n" + detail);
    }
}
