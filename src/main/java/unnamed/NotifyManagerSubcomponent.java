package unnamed;

import com.selmedex.qpocket.notify.NotifyManagerActivity;

/**
 * Injector for NotifyManagerActivity, with a builder interface for the same type.
 */
public interface NotifyManagerSubcomponent extends Presenter<NotifyManagerActivity> {
    /**
     * Builder for the injector above, typed to the same activity.
     */
    interface NotifyManagerSubcomponentBuilder extends Presenter.Factory<NotifyManagerActivity> {
    }
}
