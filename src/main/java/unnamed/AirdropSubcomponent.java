package unnamed;

import com.brilefen.wallet.model.airdorp.AirdropActivity;

/**
 * Injector for AirdropActivity, with a builder interface for the same type.
 */
public interface AirdropSubcomponent extends Presenter<AirdropActivity> {
    /**
     * The builder for the same injector type; it adds no members of its own.
     */
    interface AirdropSubcomponentBuilder extends Presenter.Factory<AirdropActivity> {
    }
}
