/*
 * Keeps a config version in its own preferences file. needsSync compares that version with
 * VERSION. syncConfig clears the wrong-password state file and then writes VERSION, so needsSync
 * returns false afterwards until VERSION is raised.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Version of the stored security settings. Syncing to the current version starts the
 * wrong-password lockout state afresh and records the version.
 */
public final class ConfigManager {
    public static final int VERSION = 1;
    public static final String PREFS = "QuarkWallet_Config";
    public static final String KEY_VERSION = "configVersion";

    public static ConfigManager instance;

    public final Context context;
    public final SharedPreferences prefs;

    public ConfigManager(Context context) {
        // The application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public boolean needsSync() {
        // A missing key reads as 0, so a fresh install needs a sync.
        return prefs.getInt(KEY_VERSION, 0) < VERSION;
    }

    public void syncConfig() {
        context.getSharedPreferences("QuarkWallet_PasswordWrongState", Context.MODE_PRIVATE).edit().clear().apply();
        prefs.edit().putInt(KEY_VERSION, VERSION).apply();
    }
}
