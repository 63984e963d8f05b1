/*
 * Decides per gesture whether the refresh layout may intercept touches. ACTION_DOWN records the
 * start point, and each ACTION_MOVE compares travel on both axes. Once a drag is judged sideways,
 * later moves are declined until UP or CANCEL clears the flag.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pull-to-refresh layout that leaves sideways drags to its children (pagers, horizontal
 * lists), so only a mainly vertical pull starts a refresh.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * The system touch slop in pixels for this context; horizontal travel must exceed it before a
     * gesture counts as sideways.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean draggingSideways;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                draggingSideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingSideways) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example: with a slop of 8, a move of 12 right and 5 down gives dx 12 > 8 and 12
                // > 5, so the gesture is sideways. A move of 6 right and 2 down stays under the
                // slop and goes on to super.
                if (dx > touchSlop && dx > dy) {
                    draggingSideways = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingSideways = false;
                break;
            default:
                break;
        }
        // The base class still receives the down event and every move not judged sideways.
        return super.onInterceptTouchEvent(ev);
    }
}
