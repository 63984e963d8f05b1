/*
 * Builds the localized text shown after permissions are refused. nameOf maps each permission to a
 * string resource, and the resolved names are deduplicated in first-seen order. They are joined
 * with a separator resource and formatted into permission_denied_message.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import com.selmedex.qpocket.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The message shown when the user refuses permissions: it names what was refused (camera,
 * storage, location) and points to the system settings.
 */
public final class PermissionMessageUtils {

    private PermissionMessageUtils() {
    }

    public static String getDeniedMessage(Context context, String[] permissions) {
        // A LinkedHashSet drops repeats but keeps order: CAMERA, READ_EXTERNAL_STORAGE,
        // WRITE_EXTERNAL_STORAGE gives two names, camera then storage.
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            names.add(context.getString(nameOf(permission)));
        }
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            // The separator goes only between names, never before the first; an empty array leaves
            // the list empty.
            if (joined.length() > 0) {
                joined.append(context.getString(R.string.permission_name_separator));
            }
            joined.append(name);
        }
        return context.getString(R.string.permission_denied_message, joined.toString());
    }

    private static int nameOf(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.permission_name_camera;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_name_storage;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return R.string.permission_name_location;
            // Any permission not listed gets a generic name, so every input yields some text.
            default:
                return R.string.permission_name_other;
        }
    }
}
