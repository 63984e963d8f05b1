/*
 * Draws a label between two icons inside a FrameLayout and tracks a checked flag plus an
 * orientation of 0, 1 or 2 that picks which icon uses its alternate drawable. Construction reads
 * colors and drawables from attributes, inflates the layout and paints the first state. Clicks
 * cycle the orientation and call setChecked. setChecked reports to the parent SoftRadioGroup's
 * listener through notifyGroup, and to one widget listener that the group installs.
 */
package com.brilefen.wallet.model.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selmedex.qpocket.R;

public class SoftRadioButton extends FrameLayout {

    public interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(SoftRadioButton buttonView, boolean isChecked);
    }

    public SoftRadioGroup radioGroup;

    public ImageView iconLeft;
    public ImageView iconRight;
    public TextView label;

    public int uncheckedTextColor = Color.BLACK;
    public int checkedTextColor = Color.RED;

    public int defaultLeftIconRes;
    public int defaultRightIconRes;
    public int alternateLeftIconRes;
    public int alternateRightIconRes;

    public boolean checked;
    /**
     * While checked, 1 shows the alternate right icon, 2 shows the alternate left icon, and any
     * other value shows both defaults.
     */
    public int orientation;
    /**
     * Raised while the widget listener runs, so a setChecked made from inside that listener
     * changes state without calling the listener again.
     */
    public boolean notifying;
    public OnCheckedChangeWidgetListener checkedChangeListener;
    /**
     * The caller's listener is kept apart because setOnClickListener wraps it in a handler that
     * also advances the check state.
     */
    public OnClickListener clickListener;

    public SoftRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SoftRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Styleable values are fetched by numeric index, with the field defaults and fixed drawables
     * as fallbacks. The array is recycled before inflation because nothing later reads it.
     */
    public final void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SoftRadioButton);
        String labelStr = a.getString(3);
        uncheckedTextColor = a.getColor(4, uncheckedTextColor);
        checkedTextColor = a.getColor(5, checkedTextColor);

        defaultLeftIconRes = a.getResourceId(7, R.drawable.goods_detail_sort_up);
        defaultRightIconRes = a.getResourceId(1, R.drawable.goods_detail_sort_down);

        alternateLeftIconRes = a.getResourceId(8, R.drawable.goods_detail_sort_up_choosed);
        alternateRightIconRes = a.getResourceId(2, R.drawable.goods_detail_sort_down_choosed);

        boolean isSingle = a.getBoolean(0, true);
        a.recycle();

        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.soft_radio_button, this, true);
        label = findViewById(R.id.txt_label);
        iconLeft = findViewById(R.id.img_left);
        iconRight = findViewById(R.id.img_right);
        label.setText(labelStr);
        refreshState();
       // Only the true case installs the cycling click handler, by passing null as the caller
       // listener. The false case hides notLayout instead and leaves clicks unhandled.
       if (!isSingle) {
           findViewById(R.id.notLayout).setVisibility(GONE);
       } else {
           setOnClickListener(null);
       }
    }


    public boolean isChecked() {
        return checked;
    }


    public int getOrientation() {
        return orientation;
    }

    /**
     * setChecked calls this before it compares any state, so the group listener hears every
     * request to check, even one that changes nothing.
     */
    public final void notifyGroup(int orientation) {
        SoftRadioGroup radioGroup = getGroup();

        if (radioGroup != null && radioGroup.getOnCheckedChangeListener() != null) {
            radioGroup.getOnCheckedChangeListener()
                    .onCheckedChanged(radioGroup, getId(), orientation);
        }
    }

    /**
     * Caches the parent the first time it is a SoftRadioGroup. Otherwise null is returned, and
     * notifyGroup does nothing.
     */
    public SoftRadioGroup getGroup() {
        if (radioGroup == null && getParent() != null && getParent() instanceof SoftRadioGroup) {
            radioGroup = (SoftRadioGroup) getParent();
        }
        return radioGroup;
    }

    public CharSequence getText() {
        return label.getText();
    }

    public void refreshState() {
        if (isChecked()) {

            if (orientation == 2) {
                iconLeft.setImageResource(alternateLeftIconRes);
                iconRight.setImageResource(defaultRightIconRes);
            } else if (orientation == 1) {
                iconLeft.setImageResource(defaultLeftIconRes);
                iconRight.setImageResource(alternateRightIconRes);
            } else {
                iconLeft.setImageResource(defaultLeftIconRes);
                iconRight.setImageResource(defaultRightIconRes);
            }

            label.setTextColor(checkedTextColor);
        } else {
            iconLeft.setImageResource(defaultLeftIconRes);
            iconRight.setImageResource(defaultRightIconRes);

            label.setTextColor(uncheckedTextColor);
        }
    }

    /**
     * The widget listener fires only on a real change: a flipped flag, or the same flag with a new
     * orientation. Example: setChecked(true, 1) on an unchecked button notifies the group, sets
     * checked, paints the alternate right icon and calls the listener.
     */
    public void setChecked(boolean isChecked, int orientation) {
        if (isChecked) {
            notifyGroup(orientation);
        }
        if (checked != isChecked) {
            checked = isChecked;
            this.orientation = orientation;
            refreshState();
            if (!notifying) {
                notifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, checked);
                }
                notifying = false;
            }
        } else {
            if (orientation != this.orientation) {
                this.orientation = orientation;
                refreshState();
                if (!notifying) {
                    notifying = true;
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChanged(this, checked);
                    }
                    notifying = false;
                }
            }

        }
    }


    /**
     * Does not repaint, so refreshState must follow for the icons to match.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (isChecked()) {
                    // A checked button cycles 1, 2, 0, then 1 again. The field is written before
                    // setChecked, so setChecked sees no orientation change, and the refreshState
                    // below does the repaint.
                    orientation = (orientation + 1) % 3;
                    setChecked(true, orientation);
                } else {
                    // An unchecked button starts at 1. The flag flip fires the widget listener,
                    // which lets the group uncheck the previous holder.
                    orientation = 1;
                    setChecked(true, orientation);
                }
                refreshState();
            }
        });
    }
}
