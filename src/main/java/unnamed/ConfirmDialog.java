/*
 * Stores the title, message, check box flag and button settings in fields, and bind copies them
 * into the views. Each setter calls bind, which does nothing until onCreate has found the views
 * and then runs bind itself, so setters work both before and after the dialog is shown. The other
 * setters are aliases that route to setTitle, setMessage, setPositiveButton, setNegativeButton or
 * setCheckBoxVisible.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmedex.qpocket.R;

/**
 * The app's alert: optional title, message, "don't show again" check box and up to two buttons.
 * The buttons do not dismiss by themselves; their listeners decide.
 */
public class ConfirmDialog extends Dialog {

    private CharSequence title;
    private CharSequence message;
    private boolean checkBoxVisible;
    /**
     * String resource ids; 0 means that no text was set.
     */
    private int positiveText;
    private int negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private Button positiveButton;
    private Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        Window window = getWindow();
        if (window != null) {
            // The window background becomes transparent and the width is set to 85% of the screen,
            // for example 918 px on a 1080 px display; the height follows the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleView = findViewById(R.id.confirm_dialog_title);
        messageView = findViewById(R.id.confirm_dialog_message);
        checkBox = findViewById(R.id.confirm_dialog_checkbox);
        positiveButton = findViewById(R.id.confirm_dialog_positive);
        negativeButton = findViewById(R.id.confirm_dialog_negative);
        // Applies whatever the setters stored before the dialog was created.
        bind();
    }

    private void bind() {
        // Before onCreate the views are null, and the values wait in the fields; checking
        // titleView alone relies on all the views being looked up together in onCreate.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // An empty or null title or message hides its view rather than leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
        bindButton(positiveButton, positiveText, positiveListener);
        bindButton(negativeButton, negativeText, negativeListener);
    }

    private void bindButton(Button button, int text, View.OnClickListener listener) {
        // A button is hidden only when it has neither text nor listener. A listener with text 0
        // shows the button with the layout's own text. Text with no listener shows a button whose
        // tap does nothing.
        if (text == 0 && listener == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        if (text != 0) {
            button.setText(text);
        }
        // Passing null here also clears a listener set by an earlier bind.
        button.setOnClickListener(listener);
    }

    // title

    @Override
    public void setTitle(int titleId) {
        // getText keeps the styling spans of a styled string resource.
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text goes to the layout's title view; the window's own title bar was removed with
        // FEATURE_NO_TITLE.
        this.title = title;
        bind();
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    // message

    public void setMessage(CharSequence message) {
        this.message = message;
        bind();
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setMessageRes(int messageId) {
        setMessage(messageId);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    public void setContent(CharSequence message) {
        setMessage(message);
    }

    public void setContent(int messageId) {
        setMessage(messageId);
    }

    public void setContentRes(int messageId) {
        setMessage(messageId);
    }

    // buttons

    public void setPositiveButton(int text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        bind();
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        bind();
    }

    public void setConfirmButton(int text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setRightButton(int text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setButton(int text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setCancelButton(int text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setLeftButton(int text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    // "don't show again"

    public void setCheckBoxVisible(boolean visible) {
        checkBoxVisible = visible;
        bind();
    }

    public void setCheckboxVisible(boolean visible) {
        setCheckBoxVisible(visible);
    }

    public void setShowCheckBox(boolean visible) {
        setCheckBoxVisible(visible);
    }

    public void showCheckBox(boolean visible) {
        setCheckBoxVisible(visible);
    }

    public boolean isCheckBoxChecked() {
        // Reads the box even when it is hidden, so a box checked and then hidden still reports
        // true; before onCreate the result is false.
        return checkBox != null && checkBox.isChecked();
    }

    public boolean isCheckboxChecked() {
        return isCheckBoxChecked();
    }

    public boolean isChecked() {
        return isCheckBoxChecked();
    }
}
