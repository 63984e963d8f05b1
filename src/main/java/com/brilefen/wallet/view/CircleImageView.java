/*
 * Clips the image drawing to a circle centred in the view. When borderWidth is above zero, it then
 * strokes a ring whose outer edge touches the view's shorter side.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a circle, with an optional ring drawn around it. With the border overlaid
 * the ring lies over the image; otherwise the image is shrunk inside the ring.
 */
public class CircleImageView extends AppCompatImageView {

    public int borderWidth;
    public int borderColor = 0xFF000000;
    public boolean borderOverlay;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        // With overlay the image fills the whole circle and the ring covers its edge; without it,
        // the image stops where the ring begins. For a 100×80 view with border 4, outer is 40 and
        // the image radius is 36.
        float imageRadius = borderOverlay ? outer : outer - borderWidth;
        clipPath.reset();
        // max keeps the circle from getting a negative radius when the border is wider than the
        // radius.
        clipPath.addCircle(cx, cy, Math.max(0, imageRadius), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Removing the clip here keeps the ring from being cut by it.
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius outer − borderWidth/2 covers outer −
            // borderWidth to outer, for example 36 to 40.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }
}
