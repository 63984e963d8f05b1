package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a view open and shrinks it shut, in 300 ms.
 */
public final class ViewAnimUtils {
    private static final long DURATION = 300L;

    private ViewAnimUtils() {
    }

    /** Makes the view visible and grows it from 0 to height pixels. */
    public static void show(View view, int height) {
        // Made visible first so the growth from height 0 can be seen.
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, height, false);
    }

    /** Shrinks the view to 0 and then hides it. */
    public static void hide(View view) {
        // Starts from the measured height; a view not yet laid out (height 0) animates from 0 to 0
        // and only hides after 300 ms.
        animateHeight(view, view.getHeight(), 0, true);
    }

    private static void animateHeight(View view, int from, int to, boolean goneAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // ofInt yields Integer values, one per frame.
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Only hide sets GONE; show leaves the view visible at its final height.
                if (goneAtEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
