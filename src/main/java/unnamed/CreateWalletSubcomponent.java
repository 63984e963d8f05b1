package unnamed;

import com.brilefen.wallet.model.wallet.CreateWalletActivity;

/**
 * Injector for CreateWalletActivity, with a builder interface for the same type.
 */
public interface CreateWalletSubcomponent extends Presenter<CreateWalletActivity> {
    /**
     * Adds no members; it only fixes the factory's type to CreateWalletActivity.
     */
    interface CreateWalletSubcomponentBuilder extends Presenter.Factory<CreateWalletActivity> {
    }
}
