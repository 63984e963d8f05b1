package unnamed;

import com.brilefen.wallet.model.store.DAppSearchActivity;

/**
 * Injector for DAppSearchActivity, with a builder interface for the same type.
 */
public interface DAppSearchSubcomponent extends Presenter<DAppSearchActivity> {
    /**
     * Adds no members; it only fixes the factory's type to DAppSearchActivity.
     */
    interface DAppSearchSubcomponentBuilder extends Presenter.Factory<DAppSearchActivity> {
    }
}
