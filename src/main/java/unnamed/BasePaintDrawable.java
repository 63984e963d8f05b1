/*
 * Drawable base whose subclasses draw with the shared anti-aliased paint. Setting the alpha or the
 * colour filter changes that paint and requests a redraw.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Drawable that draws with one anti-aliased paint; alpha and colour filter go to that paint.
 */
public abstract class BasePaintDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT whatever alpha is set, so the drawable is never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
