/*
 * Inflates a fixed layout into a RelativeLayout and keeps references to its back button, title and
 * right-hand actions, which callers fill in through the setters or reach through the getters. The
 * right text and right image are shown one at a time: setting either hides the other. setOnlyTitle
 * hides both, along with the back button.
 */
package com.selmedex.qpocket.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.selmedex.qpocket.R;

/**
 * The screens' title bar: back button, centred title, and an optional right text or image action.
 */
public class TopBarView extends RelativeLayout {

    private final ImageView backView;
    private final TextView titleView;
    private final TextView rightTextView;
    private final TextView rightTextView2;
    private final ImageView rightImageView;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them; those lookups must come after this line.
        LayoutInflater.from(context).inflate(R.layout.base_top_bar, this, true);
        // A minimum height from XML or a style is kept; only when none was set (0) does the bar
        // take the default title height.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_title_height));
        }
        backView = findViewById(R.id.top_bar_back);
        titleView = findViewById(R.id.top_bar_title);
        rightTextView = findViewById(R.id.top_bar_right_text);
        rightTextView2 = findViewById(R.id.top_bar_right_text2);
        rightImageView = findViewById(R.id.top_bar_right_image);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A bar with the title alone, for screens that cannot go back.
     */
    public void setOnlyTitle(int titleRes) {
        titleView.setText(titleRes);
        // rightTextView2 is left as it is.
        backView.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);
    }

    public void setRightText(int textRes) {
        rightTextView.setText(textRes);
        rightTextView.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    public void setRightImage(int imageRes) {
        rightImageView.setImageResource(imageRes);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    /**
     * Colours the title, the right text and the icons, e.g. white over a dark camera preview.
     */
    public void setContentColor(int color) {
        titleView.setTextColor(color);
        rightTextView.setTextColor(color);
        // The back and right icons get a tint rather than a new image, so a drawable set later
        // still shows in this colour; rightTextView2 is not coloured here.
        ImageViewCompat.setImageTintList(backView, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(rightImageView, ColorStateList.valueOf(color));
    }

    /**
     * The getters hand out the views themselves, so callers can change any property the setters do
     * not cover.
     */
    public View getBackView() {
        return backView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /** A second text button, at the start of the bar, for screens with two actions. */
    public TextView getRightTextView2() {
        return rightTextView2;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
