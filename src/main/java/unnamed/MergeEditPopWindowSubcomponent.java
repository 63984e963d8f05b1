package unnamed;

import com.brilefen.wallet.view.MergeEditPopWindow;

/**
 * Injector for MergeEditPopWindow, with a builder interface for the same type.
 */
public interface MergeEditPopWindowSubcomponent extends Presenter<MergeEditPopWindow> {
    interface MergeEditPopWindowSubcomponentBuilder extends Presenter.Factory<MergeEditPopWindow> {
    }
}
