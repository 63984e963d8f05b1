package unnamed;

import com.brilefen.wallet.model.dapp.DappStorePublicSaleFragment;

/**
 * Injector for DappStorePublicSaleFragment, with a builder interface for the same type.
 */
public interface DappStorePublicSaleFragmentSubcomponent extends Presenter<DappStorePublicSaleFragment> {
    /**
     * Adds no members; it only fixes the factory's type to DappStorePublicSaleFragment.
     */
    interface DappStorePublicSaleFragmentSubcomponentBuilder extends Presenter.Factory<DappStorePublicSaleFragment> {
    }
}
