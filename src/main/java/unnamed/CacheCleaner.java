package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to a context, or puts the system language back.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    private static Locale toLocale(String language) {
        // "zh-CN", "zh_TW" or a bare language code such as "en"
        String[] parts = language.replace('_', '-').split("-");
        // "zh_TW" gives zh plus TW and "en" gives en alone; parts after the second are ignored.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static Locale systemLocale() {
        Configuration system = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on this is the first locale of the list; older versions have only the single
            // locale field.
            return system.getLocales().get(0);
        }
        return system.locale;
    }

    /**
     * Drops a language set earlier, so the context follows the system language.
     */
    public static void resetLocale(Context context) {
        Locale locale = systemLocale();
        // This also changes the process-wide default Locale, which affects formatting everywhere
        // in the process.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        // Changes the given context's resources in place, unlike wrapLocale, which returns a new
        // context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources use the given language.
     */
    public static Context wrapLocale(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        // The given context is left unchanged; only the returned context uses the language.
        return context.createConfigurationContext(configuration);
    }
}
