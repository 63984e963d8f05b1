package unnamed;

import com.selmedex.qpocket.model.book.viewmodel.AddressBookViewModelFactory;
import com.selmedex.qpocket.MainApplication;

/**
 * Builds the view-model factory of the screens that it serves.
 */
public class AddressBookModule {
    public AddressBookViewModelFactory provideViewModelFactory(MainApplication application) {
        // Builds a new factory on every call.
        return new AddressBookViewModelFactory(application);
    }
}
