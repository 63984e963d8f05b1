// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), which is not
// served: a divider of one colour and size drawn between the items of a RecyclerView.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint paint = new Paint();
    protected final int size;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Only the very last item goes without a divider. On a grid the library leaves out the
            // whole last row, and it can also be told to show the last divider.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            c.drawRect(getDividerBound(position, parent, child), paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    public static class Builder<T extends Builder<T>> {

        protected final Context context;
        /**
         * Left at 0, the paint is transparent, so no divider shows. The library instead draws the
         * theme's list divider drawable when no colour is set.
         */
        private int color;
        private int size = 2;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T size(int size) {
            this.size = size;
            return (T) this;
        }
    }
}
