/*
 * Builds a vertical dialog in code: a message, then three full-width buttons in a fixed order that
 * stay hidden until bound. Each setter binds a string resource and a click listener, then reveals
 * its button. Clicking a button does not dismiss the dialog, so listeners must handle that
 * themselves.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a message and up to three stacked buttons (two choices and cancel); a button shows
 * only once its text and action are set.
 */
public class OptionsDialog extends Dialog {

    public final TextView content;
    public final Button firstButton;
    public final Button secondButton;
    public final Button cancelButton;

    public OptionsDialog(Context context) {
        super(context);
        // 16 dp converted to pixels; at density 2.0 this is 32 px. It is used for the outer
        // padding and for the gap under the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        content.setPadding(0, 0, 0, pad);
        root.addView(content);
        // Buttons are added here in this order, so their on-screen order is fixed whatever order
        // the setters are called in.
        firstButton = addButton(context, root);
        secondButton = addButton(context, root);
        cancelButton = addButton(context, root);
        setContentView(root);
    }

    private static Button addButton(Context context, LinearLayout root) {
        Button button = new Button(context);
        // GONE takes up no space, so unset buttons leave no gap.
        button.setVisibility(View.GONE);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static void bind(Button button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setContent(int textRes) {
        content.setText(textRes);
    }

    public void setFirstButton(int textRes, View.OnClickListener listener) {
        bind(firstButton, textRes, listener);
    }

    public void setSecondButton(int textRes, View.OnClickListener listener) {
        bind(secondButton, textRes, listener);
    }

    public void setCancelButton(int textRes, View.OnClickListener listener) {
        bind(cancelButton, textRes, listener);
    }
}
