package unnamed;

import com.brilefen.wallet.model.transaction.TRXFreezeActivity;

/**
 * Injector for TRXFreezeActivity, with a builder interface for the same type.
 */
public interface TRXFreezeSubcomponent extends Presenter<TRXFreezeActivity> {
    interface TRXFreezeSubcomponentBuilder extends Presenter.Factory<TRXFreezeActivity> {
    }
}
