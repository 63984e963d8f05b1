package unnamed;

import com.brilefen.wallet.model.dapp.DappStoreChildFragment;

/**
 * Injector for DappStoreChildFragment, with a builder interface for the same type.
 */
public interface DappStoreChildFragmentSubcomponent extends Presenter<DappStoreChildFragment> {
    /**
     * Adds no members; it only fixes the factory's type to DappStoreChildFragment.
     */
    interface DappStoreChildFragmentSubcomponentBuilder extends Presenter.Factory<DappStoreChildFragment> {
    }
}
