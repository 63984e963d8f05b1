package unnamed;

import com.brilefen.wallet.model.dapp.DAppFavoriteManagerActivity;

/**
 * Injector for DAppFavoriteManagerActivity, with a builder interface for the same type.
 */
public interface DAppFavoriteManagerSubcomponent extends Presenter<DAppFavoriteManagerActivity> {
    /**
     * Adds no members; it only fixes the factory's type to DAppFavoriteManagerActivity.
     */
    interface DAppFavoriteManagerSubcomponentBuilder extends Presenter.Factory<DAppFavoriteManagerActivity> {
    }
}
