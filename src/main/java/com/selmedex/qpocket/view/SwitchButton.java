package com.selmedex.qpocket.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch; a compound button, so setChecked and the checked-change listener
 * behave as for any switch.
 */
public class SwitchButton extends SwitchCompat {

    /**
     * These only pass through to SwitchCompat, which supplies all behaviour.
     */
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
