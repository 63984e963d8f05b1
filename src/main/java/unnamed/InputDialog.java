/*
 * Builds its whole layout in code: a title, a single-line field capped at 20 characters, and a row
 * of cancel and confirm buttons pushed to the end edge. Cancel closes the dialog, while confirm
 * only runs what setOnConfirmListener installs, so that listener reads the text and decides
 * whether to dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmedex.qpocket.R;

/**
 * Dialog with one text field and confirm / cancel buttons, used to rename a wallet account.
 * Cancel dismisses; confirm hands over to the listener, which reads getInputText().
 */
public class InputDialog extends Dialog {

    public final EditText input;
    public final Button confirmButton;

    public InputDialog(Context context) {
        super(context);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.wallet_rename_title);
        title.setTextSize(17);
        root.addView(title);

        input = new EditText(context);
        input.setSingleLine(true);
        // The length filter stops typing or pasting beyond 20 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        // Has no click listener until setOnConfirmListener is called, so until then tapping it
        // does nothing.
        confirmButton = new Button(context);
        confirmButton.setText(R.string.ok);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
    }

    public void setInputText(String text) {
        input.setText(text);
        if (text != null) {
            // Puts the cursor after the prefilled text so that typing appends to it.
            input.setSelection(input.getText().length());
        }
    }

    public String getInputText() {
        // Leading and trailing spaces are dropped, so "  Main  " becomes "Main".
        return input.getText().toString().trim();
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
