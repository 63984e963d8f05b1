package unnamed;

import com.selmedex.qpocket.model.wallet.CaptureSignActivity;

/**
 * Injector for CaptureSignActivity, with a builder interface for the same type.
 */
public interface CaptureSignSubcomponent extends Presenter<CaptureSignActivity> {
    /**
     * Builder type for the same activity; it adds nothing to Presenter.Factory.
     */
    interface CaptureSignSubcomponentBuilder extends Presenter.Factory<CaptureSignActivity> {
    }
}
