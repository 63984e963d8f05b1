/*
 * Holds one float value, and every setValue, touch and setRange passes it through clamp to keep it
 * in [min, max]. A touch's x is mapped along the track to a value, which is then snapped, rounded,
 * clamped and redrawn. Each change calls onProgressChanged, including changes made from code.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider over a float range: a grey track, the part left of the thumb in the line
 * colour, and a round thumb. Reports the value while dragging, and at touch start and end.
 */
public class SeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(float progress, float maxProgress);

        void onStartTrackingTouch(float beginProgress, float maxProgress);

        void onStopTrackingTouch(float beginProgress, float maxProgress);
    }

    public float min = 0;
    public float max = 100;
    public float step = 0;
    /**
     * Null until setRange runs, so no decimal rounding happens before then.
     */
    private Integer precision;
    public float value;
    public int lineColor = 0xFF03C774;
    public OnSeekChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float thumbRadius;
    public final float lineHeight;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setLineColor(String color) {
        lineColor = Color.parseColor(color);
        invalidate();
    }

    /**
     * Range from min to max; values snap to multiples of step when it is above zero. The last
     * argument is the number of decimals kept, 1 or less meaning whole numbers.
     */
    public void setRange(float min, float max, float step, int precision) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.precision = precision;
        // Passes the current value through the new range, so it is snapped, clamped and reported
        // to the listener.
        setValue(value);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public float getValue() {
        return value;
    }

    /**
     * Notifies the listener on every call, with max as the second argument.
     */
    public void setValue(float value) {
        this.value = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.value, max);
        }
    }

    private float clamp(float v) {
        if (step > 0) {
            // Snaps to the nearest step counted from min: with min 0 and step 5, 37 becomes
            // round(7.4) × 5 = 35.
            v = min + Math.round((v - min) / step) * step;
        }
        if (precision != null) {
            // With precision 2 the scale is 100, so 3.14159 becomes 3.14.
            double scale = precision > 1 ? Math.pow(10, precision) : 1;
            v = (float) (Math.round(v * scale) / scale);
        }
        // Bounds are applied last, so snapping or rounding cannot push the value past min or max.
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Both track ends are inset by the thumb radius, so the thumb stays whole at either extreme.
     */
    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        // A zero or inverted range puts the thumb at the start instead of dividing by zero.
        float fraction = max > min ? (value - min) / (max - min) : 0;
        float x = start + (end - start) * fraction;
        paint.setStrokeWidth(lineHeight);
        paint.setColor(0xFFE0E0E0);
        canvas.drawLine(start, cy, end, cy, paint);
        paint.setColor(lineColor);
        canvas.drawLine(start, cy, x, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        // The same paint strokes the thumb's ring. Its style goes back to FILL afterwards so the
        // white thumb stays solid on the next draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        canvas.drawCircle(x, cy, thumbRadius - lineHeight / 2, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float start = trackStart();
        float end = trackEnd();
        // Touches beyond the ends are pinned to them. With start 20 and end 220, x 120 gives 0.5,
        // which is a value of 50 for a range of 0 to 100.
        float fraction = end > start ? (event.getX() - start) / (end - start) : 0;
        float touched = min + (max - min) * Math.max(0, Math.min(1, fraction));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Reports the value as it was before the touch moved it.
                    listener.onStartTrackingTouch(value, max);
                }
                setValue(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(touched);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(touched);
                if (listener != null) {
                    // Reports the value after the final position has been applied.
                    listener.onStopTrackingTouch(value, max);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
