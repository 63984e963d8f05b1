/*
 * Caps the height of the RecyclerView this manager lays out. When the children's bounds are taller
 * than maxHeight (3000 px by default), the height spec is replaced with AT_MOST maxHeight, so the
 * view stops growing and its content scrolls. Shorter content keeps the parent's spec.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MaxHeightLayoutManager extends LinearLayoutManager {

    public int maxHeight = 3000;

    public MaxHeightLayoutManager(Context context) {
        super(context);
    }

    public MaxHeightLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        if (childrenBounds.height() > maxHeight) {
            super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        } else {
            super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
        }
    }
}
