/*
 * Binds the Presenter contract to TokenListActivity and nests a matching factory interface.
 */
package unnamed;

import com.brilefen.wallet.model.main.TokenListActivity;

public interface TokenListSubcomponent extends Presenter<TokenListActivity> {

    interface TokenListSubcomponentBuilder extends Presenter.Factory<TokenListActivity> {}
}
