/*
 * Binds Presenter and its nested Factory to BackupPhraseActivity; neither interface adds members
 * of its own.
 */
package unnamed;

import com.brilefen.wallet.model.wallet.BackupPhraseActivity;

public interface BackupPhraseSubcomponent extends Presenter<BackupPhraseActivity> {
    interface BackupPhraseSubcomponentBuilder extends Presenter.Factory<BackupPhraseActivity> {
    }
}
