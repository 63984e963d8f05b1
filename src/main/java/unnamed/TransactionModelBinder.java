/*
 * Static helper that sets the modelFactory field of a TransactionPublicDetailCostActivity by
 * direct assignment, replacing any factory already there.
 */
package unnamed;

import com.brilefen.wallet.model.transaction.TransactionPublicDetailCostActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;

public final class TransactionModelBinder {

    public static void setModelFactory(TransactionPublicDetailCostActivity instance, TransactionModelFactory modelFactory) {
        instance.modelFactory = modelFactory;
    }
}
