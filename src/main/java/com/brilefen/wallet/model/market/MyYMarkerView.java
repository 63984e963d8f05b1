/*
 * Chart marker view that keeps the superclass content refresh and centers itself on the
 * highlighted point.
 */
package com.brilefen.wallet.model.market;

import android.annotation.SuppressLint;
import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import unnamed.ChartHighlight;
import unnamed.ChartOffset;

@SuppressLint("ViewConstructor")
public class MyYMarkerView extends MarkerView {
    public MyYMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, ChartHighlight highlight) {
        super.refreshContent(e, highlight);
    }

    /**
     * Shifting by half the width and height centers the view on the point; for example, a 100x40
     * marker gets offset (-50, -20).
     */
    @Override
    public ChartOffset getOffset() {
        return new ChartOffset(-(getWidth() / 2), -(getHeight() / 2));
    }
}
