package unnamed;

import android.app.Activity;

/**
 * Checks about the screen's current user.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Points rewards need a logged-in points user and a wallet that can sign, so they are off in
     * watch-only mode and while nobody is logged in.
     */
    public static boolean isRewardDisabled(Activity activity) {
        // A null or finishing activity counts as disabled, so reward work is skipped for a closing
        // screen.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return AppPrefs.isWatchOnlyMode(activity) || !UserSession.get(activity).isLoggedIn();
    }
}
