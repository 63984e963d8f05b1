package unnamed;

import com.selmedex.qpocket.model.points.LoginActivity;

/**
 * Injector for LoginActivity, with a builder interface for the same type.
 */
public interface LoginSubcomponent extends Presenter<LoginActivity> {
    interface LoginSubcomponentBuilder extends Presenter.Factory<LoginActivity> {
    }
}
