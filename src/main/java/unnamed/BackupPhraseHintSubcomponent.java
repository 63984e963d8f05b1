package unnamed;

import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;

/**
 * Injector for BackupPhraseHintActivity, with a builder interface for the same type.
 */
public interface BackupPhraseHintSubcomponent extends Presenter<BackupPhraseHintActivity> {
    /**
     * The builder creates the injector for this one activity type.
     */
    interface BackupPhraseHintSubcomponentBuilder extends Presenter.Factory<BackupPhraseHintActivity> {
    }
}
