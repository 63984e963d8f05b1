package unnamed;

import com.brilefen.wallet.model.main.MainActivity;

/**
 * Injector for MainActivity, with a builder interface for the same type.
 */
public interface MainSubcomponent extends Presenter<MainActivity> {
    interface MainSubcomponentBuilder extends Presenter.Factory<MainActivity> {
    }
}
