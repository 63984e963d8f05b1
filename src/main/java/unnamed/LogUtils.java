package unnamed;

import android.util.Log;

/**
 * Formats and writes log lines.
 */
public final class LogUtils {

    public static void log(String tag, String format, Object... args) {
        Log.w(tag, args == null || args.length == 0 ? format : String.format(null, format, args));
    }

    public static void logError(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
