package unnamed;

import com.brilefen.wallet.model.wealth.WealthStoreChildFragment;

/**
 * Injector for WealthStoreChildFragment, with a builder interface for the same type.
 */
public interface WealthStoreChildFragmentSubcomponent extends Presenter<WealthStoreChildFragment> {
    /**
     * Declares nothing of its own. Everything comes from Presenter.Factory, bound to this fragment
     * type.
     */
    interface WealthStoreChildFragmentSubcomponentBuilder extends Presenter.Factory<WealthStoreChildFragment> {
    }
}
