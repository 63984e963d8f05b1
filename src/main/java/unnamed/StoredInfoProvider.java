/*
 * Persists one InfoEntity per provider in a private SharedPreferences file whose name each
 * subclass passes in. collect overwrites four fixed keys and current rebuilds an entity from them,
 * so only the latest record is kept.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * InfoProvider that keeps the latest record in its own preferences file.
 */
public abstract class StoredInfoProvider implements InfoProvider {
    public final SharedPreferences prefs;

    public StoredInfoProvider(Context context, String name) {
        // The application context is used, so the preferences object does not hold on to the
        // passed-in activity or service.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void collect(InfoEntity entity) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following current() already sees these values.
        prefs.edit()
                .putString("info", entity.info)
                .putString("appVersion", entity.appVersion)
                .putString("deviceId", entity.deviceId)
                .putLong("timestamp", entity.timestamp)
                .apply();
    }

    @Override
    public InfoEntity current() {
        // The "info" key marks that a record exists; before the first collect this returns null.
        if (!prefs.contains("info")) {
            return null;
        }
        InfoEntity entity = new InfoEntity();
        entity.info = prefs.getString("info", null);
        entity.appVersion = prefs.getString("appVersion", null);
        entity.deviceId = prefs.getString("deviceId", null);
        // A record stored without a timestamp reads back as 0.
        entity.timestamp = prefs.getLong("timestamp", 0L);
        return entity;
    }
}
