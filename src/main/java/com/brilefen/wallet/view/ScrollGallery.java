/*
 * Keeps at most one page turn posted on the view. schedule cancels the pending turn and, while
 * autoScroll is on, posts it again four seconds ahead. Each turn schedules the next one, so the
 * loop runs as long as the view is attached and autoScroll stays true.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for banners that can turn to the next page on its own every few seconds; touching it
 * pauses the turning until the finger is lifted.
 */
public class ScrollGallery extends ViewPager {

    public static final long INTERVAL = 4000;

    public boolean autoScroll;
    public boolean touching;

    public final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Skips the turn while a finger is down or when there are fewer than two pages, but
            // still reschedules below.
            if (autoScroll && !touching && getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps around to the first page: with 3 pages, page 2 moves to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            schedule();
        }
    };

    public ScrollGallery(Context context) {
        super(context);
    }

    public ScrollGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        schedule();
    }

    public void schedule() {
        removeCallbacks(nextPage);
        if (autoScroll) {
            postDelayed(nextPage, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Restarts the timer on release, so the next turn comes a full interval later.
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so nothing stays posted after detaching; onAttachedToWindow starts it
        // again.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
