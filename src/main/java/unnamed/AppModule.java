package unnamed;

import android.content.Context;

import com.selmedex.qpocket.MainApplication;

/**
 * App-wide bindings that come from the application itself.
 */
public class AppModule {
    /**
     * The application object itself serves as the app-wide Context.
     */
    public Context provideContext(MainApplication application) {
        return application;
    }

    /**
     * Each call creates a new LocalStorage; nothing here keeps the instance.
     */
    public KeyService provideLocalStorage(Context context) {
        return new LocalStorage(context);
    }
}
