/*
 * Declares the presenter contract for AddressBookActivity, plus its matching factory type.
 */
package unnamed;

import com.selmedex.qpocket.model.book.AddressBookActivity;

public interface AddressBookPresenter extends Presenter<AddressBookActivity> {

    public interface Factory extends Presenter.Factory<AddressBookActivity>{}
}
