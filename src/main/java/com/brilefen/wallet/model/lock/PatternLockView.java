/*
 * Turns touches on a square 3x3 grid into an ordered list of distinct cell indices and draws the
 * path as it grows. onTouchEvent resets on ACTION_DOWN, adds each cell the finger reaches through
 * addCellAt and cellAt, and on ACTION_UP hands a copy of the list to the listener. onDraw reads
 * the same cells, drawing, touchX, touchY and error fields. cellSize, centerX and centerY fit the
 * grid inside the view, so hit testing and drawing use the same dot positions. showError and
 * clearPattern let the caller mark the result wrong or wipe it.
 */
package com.brilefen.wallet.model.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the finger joins dots into a pattern, reported as the cell indices 0..8 in
 * the order they were touched when the finger lifts.
 */
public class PatternLockView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> cells);
    }

    /**
     * Cell indices in touch order, each at most once because addCellAt checks contains; cells are
     * numbered by row, so cell 5 is row 1, column 2.
     */
    public final List<Integer> cells = new ArrayList<>();
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnPatternListener listener;
    /**
     * Set by showError and cleared only by clearPattern, which every ACTION_DOWN calls.
     */
    public boolean error;
    /**
     * Last touch point; onDraw uses it for the line from the last joined dot to the finger while
     * drawing is true.
     */
    public float touchX;
    public float touchY;
    public boolean drawing;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width in pixels is 6dp scaled by density, for example 18px at density 3.
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Keeps the last pattern on screen in the error colour until the next touch. */
    public void showError() {
        error = true;
        invalidate();
    }

    public void clearPattern() {
        cells.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    public float cellSize() {
        // Based on the shorter side so the grid stays square; a 1200x900 view gives cells of 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    public float centerX(int cell) {
        // The first term centres the three columns; column is cell % 3. For width 1200, height 900
        // and cell 4: offset (1200 - 900) / 2 = 150, then 150 + 1.5 * 300 = 600.
        return (getWidth() - cellSize() * 3) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    public float centerY(int cell) {
        // Same as centerX but for rows, with row cell / 3, so cell 7 is row 2.
        return (getHeight() - cellSize() * 3) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    /** The cell whose dot is within a third of a cell of the point, or -1. */
    public int cellAt(float x, float y) {
        // At cellSize 300 a point must be within 100px of a centre; centres are 300 apart, so the
        // circles never overlap and the first match is the only one.
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the smaller measured side; if that side came out 0, the larger one
        // is used so the view does not collapse to nothing.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so it gets none of the gesture's later events.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous pattern and any error colour before a new pattern
                // starts.
                clearPattern();
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A gesture that hit no dot reports nothing. The listener gets a copy, so a later
                // clearPattern does not empty the list it holds.
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(cells));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without calling the listener.
                clearPattern();
                break;
        }
        // Every event redraws, so the trailing line follows the finger on each move.
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving here.
        return true;
    }

    public void addCellAt(float x, float y) {
        int cell = cellAt(x, y);
        // Passing over a dot that is already joined neither adds it again nor changes its place in
        // the order.
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The joined dots and the lines all use one colour, either the error colour or the normal
        // one.
        int color = error ? Color.parseColor("#FFE5484D") : Color.parseColor("#FF3D7BF7");
        linePaint.setColor(color);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
        }
        // The open line from the last dot to the finger is drawn only while the finger is down.
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        // Dots have a radius of a tenth of a cell, and joined dots are drawn 1.5 times larger.
        float radius = cellSize() / 10;
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(cells.contains(i) ? color : Color.parseColor("#FFBFC5D2"));
            canvas.drawCircle(centerX(i), centerY(i), cells.contains(i) ? radius * 1.5f : radius, dotPaint);
        }
    }
}
