/*
 * Converts dp to pixels and hides the soft keyboard.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Uses the system display metrics rather than a context's, so it needs no context. Example: 8
     * dp at density 2.0 gives 16.0 px.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * dp2px and dp both return dpToPx's result unchanged.
     */
    public static float dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float dp(float dp) {
        return dpToPx(dp);
    }

    /**
     * Does nothing when the context or view is null or when there is no input method service; the
     * view only supplies the window token.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
