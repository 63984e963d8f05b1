package unnamed;

import com.selmedex.qpocket.model.points.UserInviteActivity;

/**
 * Injector for UserInviteActivity, with a builder interface for the same type.
 */
public interface UserInviteSubcomponent extends Presenter<UserInviteActivity> {
    /**
     * Builder type for this injector, bound to UserInviteActivity.
     */
    interface UserInviteSubcomponentBuilder extends Presenter.Factory<UserInviteActivity> {
    }
}
