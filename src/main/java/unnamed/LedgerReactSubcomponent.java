package unnamed;

import com.selmedex.qpocket.model.ledger.LedgerReactActivity;

/**
 * Injector for LedgerReactActivity, with a builder interface for the same type.
 */
public interface LedgerReactSubcomponent extends Presenter<LedgerReactActivity> {
    interface LedgerReactSubcomponentBuilder extends Presenter.Factory<LedgerReactActivity> {
    }
}
