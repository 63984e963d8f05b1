/*
 * An ItemTouchHelper callback that allows only vertical drags and passes each step to a
 * DragListener: onMove reports source and target adapter positions, onSelectedChanged signals the
 * start of a drag and clearView its end. Rows that implement TouchViewHolder also get
 * onItemSelected and onItemClear. With long-press drag off, a drag starts only when code calls the
 * helper's startDrag.
 */
package com.brilefen.wallet.model.dapp.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.DragListener;
import unnamed.TouchViewHolder;

/**
 * Lets the rows of a list be dragged up and down (started from a handle, not by long press) and
 * tells the adapter and the row about it. Swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public final DragListener listener;

    public SimpleItemTouchHelperCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // UP and DOWN as drag flags and 0 as swipe flags, so sideways moves and swipes are
        // ignored.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The listener's return value is the result; returning false tells the helper the move did
        // not happen.
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The instanceof check also rules out a null holder, and onDragStart fires only for rows
        // that implement TouchViewHolder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemSelected();
            listener.onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemClear();
        }
        // onDragEnd fires for every cleared row, TouchViewHolder or not, after super has reset the
        // row's drawing state.
        listener.onDragEnd();
    }
}
