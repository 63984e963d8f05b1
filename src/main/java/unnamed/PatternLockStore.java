package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Where the unlock pattern is kept, as a hash; the lock can only be on while one is set.
 */
public class PatternLockStore {
    public static final String PREFS = "pattern_lock";
    public static final String KEY_PATTERN = "pattern_hash";

    public final SharedPreferences prefs;

    public PatternLockStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasPattern() {
        return !TextUtils.isEmpty(prefs.getString(KEY_PATTERN, ""));
    }

    /**
     * The hash is stored as given and replaces any earlier one; apply() writes it in the
     * background.
     */
    public void savePattern(String hash) {
        prefs.edit().putString(KEY_PATTERN, hash).apply();
    }

    public boolean matches(String hash) {
        // hasPattern comes first, so a missing or empty stored pattern never matches, whatever
        // hash is passed.
        return hasPattern() && prefs.getString(KEY_PATTERN, "").equals(hash);
    }
}
