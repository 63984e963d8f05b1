/*
 * Draws a centred row of rounded dots, one per page. The dot at currentItem is twice as wide and
 * opaque white, the others half-transparent white. setCount re-measures and redraws, while
 * setCurrentItem only redraws.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a banner: one per page, the current one drawn wider and solid.
 */
public class BannerIndicator extends View {

    /**
     * Number of dots; zero or less draws nothing.
     */
    public int count;
    public int currentItem;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float dotSize;
    public final float spacing;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot height and gap are both 6dp, converted to pixels with the screen density.
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        spacing = 6 * density;
    }

    /** Starts empty: no dots until setCount. */
    public void init() {
        count = 0;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        // Keeps the selection inside the new count: going from 5 pages on item 4 to 3 pages
        // selects item 0.
        if (currentItem >= count) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * dotSize * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // One wide dot of 2 × dotSize plus count − 1 narrow dots and the gaps. With dotSize 12px,
        // spacing 12px and 3 dots, that is 36 + 12 + 24 = 72px, which is then centred
        // horizontally.
        float total = count * dotSize + dotSize + (count - 1) * spacing;
        float x = (getWidth() - total) / 2f;
        float top = (getHeight() - dotSize) / 2f;
        // Half the height, so both ends of each dot are full semicircles.
        float radius = dotSize / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == currentItem;
            float w = selected ? dotSize * 2 : dotSize;
            paint.setColor(selected ? Color.WHITE : 0x80FFFFFF);
            canvas.drawRoundRect(x, top, x + w, top + dotSize, radius, radius, paint);
            x += w + spacing;
        }
    }
}
