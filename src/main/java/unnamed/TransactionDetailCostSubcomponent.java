package unnamed;

import com.brilefen.wallet.model.transaction.TransactionDetailCostActivity;

/**
 * Injector for TransactionDetailCostActivity, with a builder interface for the same type.
 */
public interface TransactionDetailCostSubcomponent extends Presenter<TransactionDetailCostActivity> {
    /**
     * Builder for this injector; it declares nothing beyond Presenter.Factory.
     */
    interface TransactionDetailCostSubcomponentBuilder extends Presenter.Factory<TransactionDetailCostActivity> {
    }
}
