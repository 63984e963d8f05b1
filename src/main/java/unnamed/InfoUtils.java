/*
 * Small lookups for collected records: whether text is present, plus the app version name and
 * Android device id, each given as "" rather than failing when it is unavailable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Helpers for InfoCollector.
 */
public final class InfoUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Valid info is non-empty and not just blanks.
     */
    public static boolean isValid(String info) {
        // Trimming first means text made only of spaces, such as "   ", counts as invalid.
        return info != null && !info.trim().isEmpty();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives "" instead of an exception.
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id from the system settings becomes "".
        return id != null ? id : "";
    }
}
