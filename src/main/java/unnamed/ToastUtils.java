/*
 * Shows toasts from any thread with at most one toast from this class on screen. Each public
 * method passes either a string id or text to the private helpers with a short or long duration.
 * The text helper cancels the last toast before showing the new one and keeps the new one in a
 * static field.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * Handler on the main looper, used to move the toast work onto the UI thread when a caller is
     * on another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the runnable, which runs only on the main thread, so the field
     * needs no locking.
     */
    private static Toast current;

    private ToastUtils() {
    }

    private static void toast(Context context, CharSequence text, int duration) {
        // A null context or null or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding the caller's activity; the given
        // context is the fallback when it is null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(app, text, duration);
            current.show();
        };
        // On the main thread the toast shows immediately; from other threads it is posted and
        // shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * getString throws Resources.NotFoundException for an id that is not a string resource.
     */
    private static void toast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        toast(context, context.getString(resId), duration);
    }

    public static void show(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResToast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Only showLongToastRes, showError and showErrorToast use LENGTH_LONG; every other public
     * method shows a short toast.
     */
    public static void showLongToastRes(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showSuccess(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }
}
