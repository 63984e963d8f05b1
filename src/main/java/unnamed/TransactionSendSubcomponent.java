package unnamed;

import com.brilefen.wallet.model.transaction.TransactionSendActivity;

/**
 * Injector for TransactionSendActivity, with a builder interface for the same type.
 */
public interface TransactionSendSubcomponent extends Presenter<TransactionSendActivity> {
    interface TransactionSendSubcomponentBuilder extends Presenter.Factory<TransactionSendActivity> {
    }
}
