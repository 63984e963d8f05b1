package unnamed;

import com.brilefen.wallet.model.store.StoreWebViewActivity;

/**
 * Injector for StoreWebViewActivity, with a builder interface for the same type.
 */
public interface StoreWebViewSubcomponent extends Presenter<StoreWebViewActivity> {
    interface StoreWebViewSubcomponentBuilder extends Presenter.Factory<StoreWebViewActivity> {
    }
}
