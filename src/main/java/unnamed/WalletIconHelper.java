package unnamed;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Turns a built-in icon resource into the path string that wallets and accounts store as their
 * icon; image loaders open it as an android.resource URI.
 */
public final class WalletIconHelper {

    private WalletIconHelper() {
    }

    public static String getPath(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
                + context.getResources().getResourceTypeName(resId) + "/"
                + context.getResources().getResourceEntryName(resId);
    }
}
