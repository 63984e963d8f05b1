/*
 * Builds the browser bar by inflating its own layout into a RelativeLayout and looking up the
 * back, home, title and two right image views. Callers attach listeners through the setters. They
 * reach the back button and title through the getters, so wiring the back button and setting the
 * title text are left to them.
 */
package com.selmedex.qpocket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmedex.qpocket.R;

/**
 * The browser's title bar: back and close (home) buttons, the page title, and two right actions.
 */
public class TopBarView2 extends RelativeLayout {

    private final ImageView backView;
    private final ImageView homeView;
    private final TextView titleView;
    private final ImageView rightImageView;
    private final ImageView right2ImageView;

    public TopBarView2(Context context) {
        this(context, null);
    }

    public TopBarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views are attached to this bar, so the lookups below must follow the inflation.
        LayoutInflater.from(context).inflate(R.layout.base_top_bar2, this, true);
        // Keeps a minimum height from XML; a height of 0 is replaced by the default title height.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_title_height));
        }
        backView = findViewById(R.id.top_bar_back);
        homeView = findViewById(R.id.top_bar_home);
        titleView = findViewById(R.id.top_bar_title);
        rightImageView = findViewById(R.id.top_bar_right_image);
        right2ImageView = findViewById(R.id.top_bar_right2_image);
    }

    /**
     * No back-listener setter exists; the listener is attached on the returned view.
     */
    public View getBackView() {
        return backView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setHomeClickListener(View.OnClickListener listener) {
        homeView.setOnClickListener(listener);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    public void setRight2ImageClickListener(View.OnClickListener listener) {
        right2ImageView.setOnClickListener(listener);
    }
}
