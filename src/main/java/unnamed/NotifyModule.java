package unnamed;

import com.selmedex.qpocket.notify.viewmodel.NotifyManagerViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class NotifyModule {
    /**
     * Each call returns a new factory bound to the given application.
     */
    public NotifyManagerViewModelFactory provideViewModelFactory(MainApplication application) {
        return new NotifyManagerViewModelFactory(application);
    }
}
