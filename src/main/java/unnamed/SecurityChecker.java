package unnamed;

import android.content.Context;

/**
 * Whether the DApp browser should skip reporting points tasks (joining a wealth product, playing a
 * DApp) to the points server: it does while no points account is logged in.
 */
public final class SecurityChecker {
    private SecurityChecker() {
    }

    /** True when a wealth deposit need not be reported. */
    public static boolean isVerified(Context context) {
        // Both checks are identical: true exactly when no points account is logged in, meaning the
        // report is skipped.
        return !UserSession.get(context).isLoggedIn();
    }

    /** True when a signed DApp transaction need not be reported. */
    public static boolean isReady(Context context) {
        return !UserSession.get(context).isLoggedIn();
    }
}
