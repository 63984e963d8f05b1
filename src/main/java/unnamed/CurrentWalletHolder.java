package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key of the current wallet, kept in shared preferences. setKey changes the held key; save
 * writes it. While locked (set during a wallet operation) cleanups leave the key alone.
 */
public class CurrentWalletHolder {
    public static final String PREFS = "QuarkWallet_CurrentWallet";
    public static final String KEY = "currentWalletKey";
    public static final String LOCKED = "currentWalletLocked";

    public final SharedPreferences prefs;
    public String key;

    public CurrentWalletHolder(Context context) {
        // The application context keeps this holder from holding on to an activity.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Starts from the saved key, or an empty string when none was saved.
        this.key = prefs.getString(KEY, "");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Null becomes an empty string, so setKey never leaves the held key null.
        this.key = key == null ? "" : key;
    }

    public boolean isLocked() {
        return prefs.getBoolean(LOCKED, false);
    }

    public void setLocked(boolean locked) {
        // apply writes in the background, but isLocked sees the new value at once from memory.
        prefs.edit().putBoolean(LOCKED, locked).apply();
    }

    public void save() {
        prefs.edit().putString(KEY, key).apply();
    }

    /** The saved key, which may differ from getKey() until save is called. */
    public String getCurrentWalletKey() {
        return prefs.getString(KEY, "");
    }

    public String getCurrentKey() {
        return getCurrentWalletKey();
    }

    /** Makes walletKey the current wallet and saves it (WalletService switches wallets with it). */
    public void deleteKey(String walletKey) {
        // setKey must come first, or save would write the previously held key.
        setKey(walletKey);
        save();
    }
}
