/*
 * Presenter contract and factory type specialised to OtherTokenDetailActivity.
 */
package unnamed;

import com.brilefen.wallet.model.transaction.OtherTokenDetailActivity;

public interface OtherTokenDetailPresenter extends Presenter<OtherTokenDetailActivity> {
    interface Factory extends Presenter.Factory<OtherTokenDetailActivity>{}
}
