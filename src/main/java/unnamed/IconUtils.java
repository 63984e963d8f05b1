package unnamed;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Icon paths that image loaders open: a drawable resource as an android.resource:// address.
 */
public final class IconUtils {
    public static String resolveIconPath(Context context, int drawableRes) {
        // The resource id is written as its decimal number after the package name.
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawableRes;
    }
}
