package unnamed;

import android.content.Context;

import com.selmedex.qpocket.MainApplication;

/**
 * Whether the app is falling back to its locked state: the last unlock has timed out, so the
 * lock screen is due and an unlock must not be renewed on the user's behalf.
 */
public final class AppResetHelper {

    private AppResetHelper() {
    }

    public static boolean isResetting(Context context) {
        return MainApplication.isLockNeeded();
    }
}
