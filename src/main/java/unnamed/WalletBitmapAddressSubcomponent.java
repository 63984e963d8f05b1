package unnamed;

import com.brilefen.wallet.model.main.WalletBitmapAddressActivity;

/**
 * Injector for WalletBitmapAddressActivity, with a builder interface for the same type.
 */
public interface WalletBitmapAddressSubcomponent extends Presenter<WalletBitmapAddressActivity> {
    /**
     * Builder type for this injector, bound to WalletBitmapAddressActivity.
     */
    interface WalletBitmapAddressSubcomponentBuilder extends Presenter.Factory<WalletBitmapAddressActivity> {
    }
}
