package unnamed;

import android.app.Activity;

import dagger.android.AndroidInjection;

/**
 * Injects an activity from the application's object graph.
 */
public final class ActivityInjector {
    private ActivityInjector() {
    }

    /**
     * The application must supply Dagger's activity injector, or this throws.
     */
    public static void inject(Activity activity) {
        AndroidInjection.inject(activity);
    }
}
