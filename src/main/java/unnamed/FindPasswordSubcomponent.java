package unnamed;

import com.selmedex.qpocket.model.points.FindPasswordActivity;

/**
 * Injector for FindPasswordActivity, with a builder interface for the same type.
 */
public interface FindPasswordSubcomponent extends Presenter<FindPasswordActivity> {
    /**
     * Adds nothing to Presenter.Factory; it only fixes the type to FindPasswordActivity.
     */
    interface FindPasswordSubcomponentBuilder extends Presenter.Factory<FindPasswordActivity> {
    }
}
