package unnamed;

import com.brilefen.wallet.model.main.WalletManagerActivity;

/**
 * Injector for WalletManagerActivity, with a builder interface for the same type.
 */
public interface WalletManagerSubcomponent extends Presenter<WalletManagerActivity> {
    /**
     * Builder type for this injector, bound to WalletManagerActivity.
     */
    interface WalletManagerSubcomponentBuilder extends Presenter.Factory<WalletManagerActivity> {
    }
}
