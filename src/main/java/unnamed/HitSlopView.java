package unnamed;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * A view whose touch area reaches beyond its bounds by the edges of its hit slop rect.
 */
public interface HitSlopView {
    /**
     * Each edge of the rect widens the touch area on that side; null means no widening.
     */
    @Nullable
    Rect getHitSlopRect();
}
