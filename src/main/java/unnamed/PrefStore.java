package unnamed;

import android.content.Context;

/**
 * Settings read by the token screens and the Etherscan client: the paging cursor of an address's
 * transaction history, and the stored currency and chain id (kept in AppPrefs).
 */
public final class PrefStore {

    private static final String FILE = "qpocket_cursor";

    private PrefStore() {
    }

    public static String getCursor(Context context, String key) {
        // Each key has its own entry, "cursor_" plus the key. The default "" is returned when none
        // is stored.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("cursor_" + key, "");
    }

    public static String getCurrency(Context context) {
        return AppPrefs.getCurrency(context);
    }

    public static long getChainId(Context context) {
        return AppPrefs.getChainId(context);
    }
}
