package unnamed;

import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class LoginModule {
    public LoginViewModelFactory provideViewModelFactory(MainApplication application) {
        return new LoginViewModelFactory(application);
    }
}
