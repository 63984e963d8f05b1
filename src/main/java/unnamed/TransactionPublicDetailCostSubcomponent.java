package unnamed;

import com.brilefen.wallet.model.transaction.TransactionPublicDetailCostActivity;

/**
 * Injector for TransactionPublicDetailCostActivity, with a builder interface for the same type.
 */
public interface TransactionPublicDetailCostSubcomponent extends Presenter<TransactionPublicDetailCostActivity> {
    interface TransactionPublicDetailCostSubcomponentBuilder extends Presenter.Factory<TransactionPublicDetailCostActivity> {
    }
}
