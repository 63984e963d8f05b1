package unnamed;

import com.brilefen.wallet.model.lock.LockPatternActivity;

/**
 * Injector for LockPatternActivity, with a builder interface for the same type.
 */
public interface LockPatternSubcomponent extends Presenter<LockPatternActivity> {
    interface LockPatternSubcomponentBuilder extends Presenter.Factory<LockPatternActivity> {
    }
}
