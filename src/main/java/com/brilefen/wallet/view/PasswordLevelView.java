/*
 * Splits the width into four equal bars. The first level.bars bars are filled with the level's
 * colour and the rest with light grey. setLevel only stores the level and redraws.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Four bars showing how strong the typed password is; no level (empty field) leaves all bars grey.
 */
public class PasswordLevelView extends View {

    public enum Level {
        DANGER(1, 0xFFE64340),
        LOW(2, 0xFFFF9800),
        MID(3, 0xFF2196F3),
        STRONG(4, 0xFF2DC26B);

        /**
         * How many bars this level fills, from 1 to 4.
         */
        public final int bars;
        public final int color;

        Level(int bars, int color) {
            this.bars = bars;
            this.color = color;
        }
    }

    public static final int BAR_COUNT = 4;
    public static final int EMPTY_COLOR = 0xFFE0E0E0;

    /**
     * Starts as null, which draws every bar grey.
     */
    public Level level;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float gap;

    public PasswordLevelView(Context context) {
        this(context, null);
    }

    public PasswordLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = 4 * context.getResources().getDisplayMetrics().density;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding and the three gaps come off first: width 200px with 8px gaps gives (200 − 24) /
        // 4 = 44px per bar.
        float barWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (BAR_COUNT - 1)) / BAR_COUNT;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float x = getPaddingLeft();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bars are filled from the left, so MID colours bars 0 to 2 and leaves bar 3 grey.
            paint.setColor(level != null && i < level.bars ? level.color : EMPTY_COLOR);
            canvas.drawRect(x, top, x + barWidth, bottom, paint);
            x += barWidth + gap;
        }
    }
}
