/*
 * An EditText that reports its trimmed text to one listener after each edit, whether typed or set
 * from code.
 */
package com.selmedex.qpocket.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a verification code. The listener hears the trimmed code after every change, an
 * empty string when the field is cleared.
 */
public class VerificationCodeInput extends AppCompatEditText {

    /**
     * Called on every change, not only when a code of some length is reached.
     */
    public interface OnCompleteListener {
        void onComplete(String input);
    }

    private OnCompleteListener onCompleteListener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        // Passing the theme's editTextStyle, not 0, keeps the standard EditText look when the view
        // is built from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, edits are ignored; only one listener is held, and a later
                // setter call replaces it.
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(getVerificationCode());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public String getVerificationCode() {
        // A null text gives ""; otherwise " 1234 " becomes "1234".
        return getText() == null ? "" : getText().toString().trim();
    }
}
