package unnamed;

import com.selmedex.qpocket.MainApplication;

/**
 * The application's object graph: built once from the application, then injects it.
 */
public interface ApplicationComponent {
    void inject(MainApplication application);

    /**
     * Set the application before build(); the built graph injects that same application.
     */
    interface ApplicationComponentBuilder {
        ApplicationComponentBuilder application(MainApplication application);

        ApplicationComponent build();
    }
}
