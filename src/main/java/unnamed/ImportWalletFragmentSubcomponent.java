package unnamed;

import com.brilefen.wallet.model.wallet.ImportWalletFragment;

/**
 * Injector for ImportWalletFragment, with a builder interface for the same type.
 */
public interface ImportWalletFragmentSubcomponent extends Presenter<ImportWalletFragment> {
    /**
     * The object graph builds the ImportWalletFragment injector through this builder.
     */
    interface ImportWalletFragmentSubcomponentBuilder extends Presenter.Factory<ImportWalletFragment> {
    }
}
