/*
 * Turns a list of tags into TextView chips, styled from the colour, background and padding in
 * place when setData runs, and passes chip clicks to the tag listener. onMeasure and onLayout use
 * the same row-breaking rule, so children are placed where they were measured. A chip moves to a
 * new row when it would pass the right edge and is not the first chip in its row.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its children out left to right, wrapping onto a new row when a child no longer fits. Filled
 * from a list of tags, each shown as a clickable text view.
 */
public class FlowLayout extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(Tag tag);
    }

    /**
     * One chip's id and text; the same instance is handed back on click.
     */
    public static class Tag {
        public final int id;
        public final String text;

        public Tag(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A tag that also carries an object for the click handler to read back.
     */
    public static class DataTag<T> extends Tag {
        public T data;

        public DataTag(int id, String text) {
            super(id, text);
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    public OnTagClickListener tagListener;
    /**
     * A drawable resource id; 0 leaves chips without a background.
     */
    public int textBackgroundId;
    public int textColor = 0xFF333333;
    /**
     * Gap in pixels (8dp), used both between chips in a row and between rows.
     */
    public final int spacing;
    public final int paddingH;
    public final int paddingV;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (8 * density);
        paddingH = (int) (12 * density);
        paddingV = (int) (6 * density);
    }

    public void setTagListener(OnTagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    public void setTextBackgroundId(int textBackgroundId) {
        this.textBackgroundId = textBackgroundId;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Replaces every child; null leaves the layout empty. Set colour and background before calling
     * this, because chips that already exist are not restyled.
     */
    public void setData(List<? extends Tag> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (Tag tag : tags) {
            addView(createTagView(tag));
        }
    }

    public <T> void setObjectData(List<DataTag<T>> tags) {
        setData(tags);
    }

    public TextView createTagView(final Tag tag) {
        TextView view = new TextView(getContext());
        view.setText(tag.getText());
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(paddingH, paddingV, paddingH, paddingV);
        if (textBackgroundId != 0) {
            view.setBackgroundResource(textBackgroundId);
        }
        view.setOnClickListener(v -> {
            // The listener is read at click time, so one set after setData still receives clicks.
            if (tagListener != null) {
                tagListener.onTagClick(tag);
            }
        });
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an unbounded width nothing wraps, and the width becomes that of the single row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild gives each chip the parent's specs minus this layout's padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test keeps a chip wider than the row on the current row instead of leaving
            // an empty row. With 300px available, spacing 16 and chips 120px wide, x goes to 136
            // and then 272. The third chip would end at 392, past 300, so it starts a new row.
            if (!unbounded && x > 0 && x + w > available) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x already includes the gap after the chip, so the gap is taken off before counting
            // the width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which no wrap has counted yet.
        height += rowHeight;
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : maxWidth;
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as onMeasure, but against the width actually assigned.
            if (x > 0 && x + w > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
