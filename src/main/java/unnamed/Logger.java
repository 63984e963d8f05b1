package unnamed;

import android.util.Log;

/**
 * Writes formatted debug lines to logcat under one tag.
 */
public class Logger {
    public static final String TAG = "Logger";

    public static void log(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
