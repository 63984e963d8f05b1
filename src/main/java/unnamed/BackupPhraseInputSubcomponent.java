package unnamed;

import com.brilefen.wallet.model.wallet.BackupPhraseInputActivity;

/**
 * Injector for BackupPhraseInputActivity, with a builder interface for the same type.
 */
public interface BackupPhraseInputSubcomponent extends Presenter<BackupPhraseInputActivity> {
    /**
     * The builder creates the injector for BackupPhraseInputActivity only.
     */
    interface BackupPhraseInputSubcomponentBuilder extends Presenter.Factory<BackupPhraseInputActivity> {
    }
}
