package unnamed;

import com.brilefen.wallet.model.main.WalletEditActivity;

/**
 * Injector for WalletEditActivity, with a builder interface for the same type.
 */
public interface WalletEditSubcomponent extends Presenter<WalletEditActivity> {
    /**
     * Builder type for this injector, bound to WalletEditActivity.
     */
    interface WalletEditSubcomponentBuilder extends Presenter.Factory<WalletEditActivity> {
    }
}
