package unnamed;

import com.brilefen.wallet.model.wallet.CreateChildAccountActivity;

/**
 * Injector for CreateChildAccountActivity, with a builder interface for the same type.
 */
public interface CreateChildAccountSubcomponent extends Presenter<CreateChildAccountActivity> {
    /**
     * Adds no members; it only fixes the factory's type to CreateChildAccountActivity.
     */
    interface CreateChildAccountSubcomponentBuilder extends Presenter.Factory<CreateChildAccountActivity> {
    }
}
