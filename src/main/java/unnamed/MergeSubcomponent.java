package unnamed;

import com.brilefen.wallet.model.transaction.MergeActivity;

/**
 * Injector for MergeActivity, with a builder interface for the same type.
 */
public interface MergeSubcomponent extends Presenter<MergeActivity> {
    interface MergeSubcomponentBuilder extends Presenter.Factory<MergeActivity> {
    }
}
