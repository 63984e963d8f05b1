// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served:
// a frame around one scrolling content view that asks its listener for the next page when the
// content is scrolled to its end, and shows a plain footer of the set height while it loads.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /**
     * Stored only. This stub has no pull-down refresh at all, while the library lets the user pull
     * down to refresh when this is true.
     */
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    /**
     * Never read. This stub always starts a load once the content reaches its end, while the
     * library, when this is false, waits for the user to pull up.
     */
    private boolean enableAutoLoadMore = true;
    private boolean loading;
    private float footerHeightDp = 60f;
    private OnLoadMoreListener loadMoreListener;
    private View content;
    private ProgressBar footer;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
        return this;
    }

    public SmartRefreshLayout setFooterHeight(float heightDp) {
        footerHeightDp = heightDp;
        if (footer != null) {
            footer.getLayoutParams().height = footerHeightPx();
            footer.requestLayout();
        }
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = true;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> {
            loading = false;
            if (footer != null) {
                footer.setVisibility(GONE);
            }
        }, Math.max(0, delayed));
        return this;
    }

    /**
     * success is ignored here and the footer just hides, while the library shows a failed state in
     * its footer when success is false.
     */
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0);
    }

    private int footerHeightPx() {
        return (int) (footerHeightDp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        footer = new ProgressBar(getContext());
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeightPx(),
                Gravity.BOTTOM));
        View scrolling = findScrolling(content);
        if (scrolling instanceof RecyclerView) {
            ((RecyclerView) scrolling).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkLoadMore(recyclerView);
                    }
                }
            });
        } else if (scrolling != null) {
            final View view = scrolling;
            view.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY) {
                    checkLoadMore(view);
                }
            });
        }
    }

    private View findScrolling(View view) {
        if (view == null || view instanceof RecyclerView || view instanceof android.widget.ScrollView
                || view instanceof androidx.core.widget.NestedScrollView
                || view instanceof android.widget.AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void checkLoadMore(View scrolling) {
        if (!enableLoadMore || loading || loadMoreListener == null
                || scrolling.canScrollVertically(1)) {
            return;
        }
        loading = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
        }
        loadMoreListener.onLoadMore(this);
    }
}
