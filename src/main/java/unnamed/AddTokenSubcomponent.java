/*
 * Specializes the generic Presenter and its nested Factory for AddTokenActivity, adding no members
 * of its own.
 */
package unnamed;

import com.brilefen.wallet.model.main.AddTokenActivity;

public interface AddTokenSubcomponent extends Presenter<AddTokenActivity> {
    interface AddTokenSubcomponentBuilder extends Presenter.Factory<AddTokenActivity> {
    }
}
