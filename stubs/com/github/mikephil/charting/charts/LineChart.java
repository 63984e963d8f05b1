// Stand-in for MPAndroidChart's LineChart (not served for AndroidX): holds the data and settings
// the code gives it, draws the lines plainly and reports touched points to its listeners.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

import unnamed.ChartDataSet;
import unnamed.ChartGestureListener;
import unnamed.ChartHighlight;
import unnamed.ChartLegend;
import unnamed.ChartLineData;
import unnamed.ChartLineDataSet;
import unnamed.ChartTouchListener;
import unnamed.ChartValueSelectedListener;
import unnamed.ChartXAxis;
import unnamed.ChartYAxis;

public class LineChart extends FrameLayout {
    public ChartLineData data;
    public String noDataText = "No chart data available.";
    public int noDataTextColor = Color.BLACK;
    public ChartGestureListener gestureListener;
    public ChartValueSelectedListener selectedListener;
    public boolean touchEnabled = true;
    public boolean dragEnabled = true;
    public boolean scaleEnabled = true;
    public boolean doubleTapToZoomEnabled = true;
    public boolean pinchZoom;
    public boolean drawBorders;
    public MarkerView marker;
    public final Description description = new Description();
    public final ChartXAxis xAxis = new ChartXAxis();
    public final ChartYAxis axisLeft = new ChartYAxis();
    public final ChartYAxis axisRight = new ChartYAxis();
    public final ChartLegend legend = new ChartLegend();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setOnChartGestureListener(ChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(ChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public ChartXAxis getXAxis() {
        return xAxis;
    }

    public ChartYAxis getAxisLeft() {
        return axisLeft;
    }

    public ChartYAxis getAxisRight() {
        return axisRight;
    }

    public ChartLegend getLegend() {
        return legend;
    }

    public ChartLineData getData() {
        return data;
    }

    public void setData(ChartLineData data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        this.data = null;
        invalidate();
    }

    /**
     * Maps x using the axis minimum and maximum exactly as they were set, unlike MPAndroidChart,
     * which works the range out from the data; with a zero range every point sits at the left
     * padding.
     */
    public final float toPixelX(float x) {
        float range = xAxis.axisMaximum - xAxis.axisMinimum;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (range == 0 ? 0 : (x - xAxis.axisMinimum) / range * w);
    }

    /**
     * Always uses the left axis, even for a set meant for the right one, unlike MPAndroidChart.
     */
    public final float toPixelY(float y) {
        float range = axisLeft.axisMaximum - axisLeft.axisMinimum;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + h - (range == 0 ? 0 : (y - axisLeft.axisMinimum) / range * h);
    }

    /**
     * Draws only the lines and fills: no grid, axis labels, borders, legend, description or
     * marker, all of which MPAndroidChart draws when they are enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets() == null) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        for (ChartDataSet set : data.getDataSets()) {
            if (!(set instanceof ChartLineDataSet)) {
                continue;
            }
            ChartLineDataSet line = (ChartLineDataSet) set;
            List<Entry> entries = line.getEntries();
            if (entries == null || entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float px = toPixelX(entries.get(i).getX());
                float py = toPixelY(entries.get(i).getY());
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            if (line.drawFilled) {
                Path fill = new Path(path);
                // The fill goes down to the bottom of the content area, whereas MPAndroidChart
                // fills to a line chosen by the set's fill formatter.
                fill.lineTo(toPixelX(entries.get(entries.size() - 1).getX()), getHeight() - getPaddingBottom());
                fill.lineTo(toPixelX(entries.get(0).getX()), getHeight() - getPaddingBottom());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.fillColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.color);
            paint.setStrokeWidth(line.lineWidth * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * While touched, the entry nearest to the finger is reported as selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // The scale, pinch and double-tap settings are kept, but nothing here zooms, unlike
        // MPAndroidChart.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.DRAG);
                }
                highlightNearest(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled) {
                    highlightNearest(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.DRAG);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void highlightNearest(float touchX) {
        if (selectedListener == null) {
            return;
        }
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        if (data != null && data.getDataSets() != null) {
            for (ChartDataSet set : data.getDataSets()) {
                if (!(set instanceof ChartLineDataSet) || ((ChartLineDataSet) set).getEntries() == null) {
                    continue;
                }
                for (Entry e : ((ChartLineDataSet) set).getEntries()) {
                    float d = Math.abs(toPixelX(e.getX()) - touchX);
                    if (d < best) {
                        best = d;
                        nearest = e;
                    }
                }
            }
        }
        if (nearest == null) {
            selectedListener.onNothingSelected();
            return;
        }
        ChartHighlight h = new ChartHighlight(nearest.getX(), nearest.getY(), toPixelX(nearest.getX()), toPixelY(nearest.getY()));
        if (marker != null) {
            marker.refreshContent(nearest, h);
        }
        selectedListener.onValueSelected(nearest, h);
    }
}
