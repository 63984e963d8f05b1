package unnamed;

import com.brilefen.wallet.model.transaction.TransactionDetailActivity;

/**
 * Injector for TransactionDetailActivity, with a builder interface for the same type.
 */
public interface TransactionDetailSubcomponent extends Presenter<TransactionDetailActivity> {
    /**
     * Builder for this injector; it declares nothing beyond Presenter.Factory.
     */
    interface TransactionDetailSubcomponentBuilder extends Presenter.Factory<TransactionDetailActivity> {
    }
}
