/*
 * Keeps the title, message, text, input state and confirm action in fields so callers can set them
 * before the dialog is shown. onCreate inflates the layout and applies them, and after that
 * setText and setInputEnabled also update the live text field. getText reads the trimmed field
 * once it exists, and the stored text before that.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selmedex.qpocket.R;

/**
 * Asks for a name: a title, a hint message, the text field and cancel/confirm buttons. The
 * confirm handler decides when the dialog closes.
 */
public class RenameDialog extends Dialog {
    /**
     * A value of 0 leaves the layout's own title text.
     */
    public int titleRes;
    /**
     * A value of 0 hides the message view.
     */
    public int messageRes;
    public boolean inputEnabled = true;
    public String text;
    public int positiveTextRes;
    public View.OnClickListener positiveListener;
    public EditText editText;

    public RenameDialog(Context context) {
        super(context);
    }

    /**
     * Overloads Dialog's setTitle(int); the id is only stored here and is read in onCreate.
     */
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * Before onCreate this gives the stored text, untrimmed.
     */
    public String getText() {
        return editText != null ? editText.getText().toString().trim() : text;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        this.positiveTextRes = textRes;
        this.positiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        TextView titleView = findViewById(R.id.rename_title);
        TextView messageView = findViewById(R.id.rename_message);
        editText = findViewById(R.id.rename_edit);
        TextView cancelButton = findViewById(R.id.rename_cancel);
        TextView okButton = findViewById(R.id.rename_ok);
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
        if (messageRes != 0) {
            messageView.setText(messageRes);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the preset text.
            editText.setSelection(text.length());
        }
        editText.setEnabled(inputEnabled);
        cancelButton.setOnClickListener(v -> dismiss());
        if (positiveTextRes != 0) {
            okButton.setText(positiveTextRes);
        }
        // A listener replaces the default dismiss, so it has to call dismiss itself to close the
        // dialog.
        okButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }
}
