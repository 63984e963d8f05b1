/*
 * A confirm dialog whose message is a text, a blank line, then a label and the content to share;
 * both setters store their part and rebuild the whole message, so they may be called in either
 * order.
 */
package unnamed;

import android.content.Context;

/**
 * The confirm dialog for sharing: its message, then the text to be shared under its label.
 */
public class ShareDialog extends ConfirmDialog {

    private CharSequence message = "";
    private CharSequence content = "";

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message == null ? "" : message;
        super.setMessage(compose());
    }

    public void setContent(CharSequence label, CharSequence content) {
        // Label and content are joined with no separator, and null becomes empty; e.g. message
        // "Share?", label "Link: " and content "abc" show "Share?\n\nLink: abc".
        this.content = (label == null ? "" : label) + (content == null ? "" : content.toString());
        super.setMessage(compose());
    }

    private CharSequence compose() {
        if (content.length() == 0) {
            return message;
        }
        if (message.length() == 0) {
            return content;
        }
        return message + "\n\n" + content;
    }
}
