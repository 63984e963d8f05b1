/*
 * Keeps one TextView tab per page in a horizontal LinearLayout inside this scroll view, and
 * listens to the ViewPager it is given. Page scroll callbacks update currentTab and currentOffset.
 * Those two values scroll the strip to centre the tab and let onDraw slide the indicator between
 * the current and next tab. Page selection recolours the tabs, and tapping a tab sets the pager's
 * item. setViewPager must run before notifyDataSetChanged, which reads the pager's adapter.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmedex.qpocket.R;

/**
 * A row of text tabs tied to a ViewPager, with an indicator under the selected tab that follows the
 * page scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private String[] titles;
    /**
     * Index of the tab the indicator starts from; during a swipe this is the left page of the two
     * in view.
     */
    private int currentTab;
    /**
     * Fraction from 0 to 1 of the way to the next tab, as reported by onPageScrolled.
     */
    private float currentOffset;
    private float tabPadding;
    private boolean tabSpaceEqual;
    private boolean endHasMargin = true;
    private boolean alignParent;
    private final float indicatorHeight;
    private final float indicatorWidth;
    private final int selectedColor;
    private final int unselectedColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least this view's width, which equal-width tabs need so
        // their weights have space to share.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabPadding = dp(10);
        indicatorHeight = dp(2);
        indicatorWidth = dp(16);
        // The selected colour paints both the selected tab's text and the indicator.
        selectedColor = ContextCompat.getColor(context, R.color.base_tab_selected);
        unselectedColor = ContextCompat.getColor(context, R.color.base_tab_unselected);
        indicatorPaint.setColor(selectedColor);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, null);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        // Fails right away rather than later, when the tabs would be built from the adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter is missing");
        }
        // Detaches from the previous pager so it no longer moves this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.titles = titles;
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Given titles decide the tab count; otherwise the adapter's count and page titles are
        // used.
        int count = titles != null ? titles.length : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = titles != null ? titles[i] : adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            // position is a separate final copy, so each tab's click handler keeps its own index.
            tab.setOnClickListener(v -> setCurrentTab(position));
            tabsContainer.addView(tab);
        }
        // New tabs get the current padding and width rules first, then their colours.
        updateTabLayout();
        updateTabStyles();
    }

    private void updateTabLayout() {
        int count = tabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabsContainer.getChildAt(i);
            int left = (int) tabPadding;
            int right = (int) tabPadding;
            // alignParent drops the first tab's left padding so its text lines up with the edge;
            // endHasMargin set to false drops the last tab's right padding in the same way.
            if (alignParent && i == 0) {
                left = 0;
            }
            if (!endHasMargin && i == count - 1) {
                right = 0;
            }
            tab.setPadding(left, 0, right, 0);
            // In equal mode each tab gets width 0 and weight 1, so the tabs split the width
            // evenly; otherwise each tab is as wide as its text and padding.
            LinearLayout.LayoutParams params = tabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setLayoutParams(params);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? selectedColor : unselectedColor);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null) {
            // When the item changes, the pager also calls onPageSelected back here.
            viewPager.setCurrentItem(currentTab);
        }
        updateTabStyles();
    }

    public void setTabPadding(float padding) {
        this.tabPadding = padding;
        updateTabLayout();
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        this.tabSpaceEqual = tabSpaceEqual;
        updateTabLayout();
    }

    public void setEndHasMargin(boolean endHasMargin) {
        this.endHasMargin = endHasMargin;
        updateTabLayout();
    }

    public void setIsAlignParent(boolean alignParent) {
        this.alignParent = alignParent;
        updateTabLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every frame of a swipe; position is the left page of the two in view.
        currentTab = position;
        currentOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only the text colours change here, since the indicator follows onPageScrolled.
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // Centres the tab, shifted by the swipe fraction. With tab left 300, width 100, view width
        // 360 and offset 0.5, the target is 300 + 50 − 130 = 220. A negative target, as for the
        // first tabs, becomes 0.
        int offset = (int) (currentOffset * tab.getWidth());
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // Centre of the text area, allowing for unequal padding: left 0, width 100 and paddings 0
        // and 20 give 40, the middle of 0 to 80.
        float center = tab.getLeft() + (tab.getWidth() + tab.getPaddingLeft() - tab.getPaddingRight()) / 2f;
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0f) {
            float nextCenter = next.getLeft() + (next.getWidth() + next.getPaddingLeft() - next.getPaddingRight()) / 2f;
            // Moves the centre toward the next tab's centre in proportion to the swipe fraction.
            center += (nextCenter - center) * currentOffset;
        }
        float bottom = getHeight();
        // The indicator is a fixed-width bar along the bottom edge, drawn in content coordinates
        // so it scrolls with the tabs.
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight,
                center + indicatorWidth / 2f, bottom, indicatorPaint);
    }
}
