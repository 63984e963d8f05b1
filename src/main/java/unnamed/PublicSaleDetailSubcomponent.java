package unnamed;

import com.brilefen.wallet.model.transaction.PublicSaleDetailActivity;

/**
 * Injector for PublicSaleDetailActivity, with a builder interface for the same type.
 */
public interface PublicSaleDetailSubcomponent extends Presenter<PublicSaleDetailActivity> {
    /**
     * The builder is bound to PublicSaleDetailActivity, the same type the injector handles.
     */
    interface PublicSaleDetailSubcomponentBuilder extends Presenter.Factory<PublicSaleDetailActivity> {
    }
}
