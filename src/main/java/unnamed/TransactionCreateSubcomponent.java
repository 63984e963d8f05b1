package unnamed;

import com.brilefen.wallet.model.transaction.TransactionCreateActivity;

/**
 * Injector for TransactionCreateActivity, with a builder interface for the same type.
 */
public interface TransactionCreateSubcomponent extends Presenter<TransactionCreateActivity> {
    /**
     * Builder for this injector; it declares nothing beyond Presenter.Factory.
     */
    interface TransactionCreateSubcomponentBuilder extends Presenter.Factory<TransactionCreateActivity> {
    }
}
