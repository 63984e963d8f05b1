package unnamed;

import com.selmedex.qpocket.model.points.UserPointsHistoryActivity;

/**
 * Injector for UserPointsHistoryActivity, with a builder interface for the same type.
 */
public interface UserPointsHistorySubcomponent extends Presenter<UserPointsHistoryActivity> {
    /**
     * Builder type for this injector, bound to UserPointsHistoryActivity.
     */
    interface UserPointsHistorySubcomponentBuilder extends Presenter.Factory<UserPointsHistoryActivity> {
    }
}
