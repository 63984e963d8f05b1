package com.brilefen.wallet.view.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The balance list's animator: items fade and move as with the default animator, but a changed
 * item is redrawn in place instead of cross-fading, so a refreshed balance does not flicker.
 */
public class MyAnimator extends DefaultItemAnimator {

    public MyAnimator() {
        // With change animations off, notifyItemChanged redraws the row instead of cross-fading
        // two copies.
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The existing holder is rebound for a change even without a payload.
        return true;
    }
}
