/*
 * Contract for a pull-to-refresh container. Most setters return the layout so calls can be
 * chained.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public interface RefreshLayout {

    RefreshLayout setHeader(@NonNull RefreshComponent header, boolean adjustView);
    RefreshLayout setFooter(@NonNull RefreshComponent footer, boolean adjustView);

    RefreshLayout setOnRefreshListener(@NonNull RefreshListener listener);
    RefreshLayout resetStatus();

    /**
     * Starts a scroll animation toward target and returns the animator.
     */
    ValueAnimator animateScroll(final int target);

    @NonNull
    RefreshState getState();

    @NonNull
    RefreshHeader getRefreshHeader();

    RefreshLayout setDragRate(int dragRate);
    RefreshLayout setEnableRefresh(boolean enableRefresh);
    RefreshLayout setFooterHeight(int footerHeight, boolean adjustView);
    /**
     * Shifts the given header or footer component by offset.
     */
    RefreshLayout setComponentOffset(@NonNull RefreshComponent component, int offset);

}
