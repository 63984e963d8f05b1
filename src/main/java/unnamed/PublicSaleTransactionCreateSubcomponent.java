/*
 * Binds Presenter and its nested Factory to PublicSaleTransactionCreateActivity; neither interface
 * declares members of its own.
 */
package unnamed;

import com.brilefen.wallet.model.transaction.PublicSaleTransactionCreateActivity;

public interface PublicSaleTransactionCreateSubcomponent extends Presenter<PublicSaleTransactionCreateActivity> {

    interface PublicSaleTransactionCreateSubcomponentBuilder extends Presenter.Factory<PublicSaleTransactionCreateActivity> {
    }
}
