package unnamed;

import com.selmedex.qpocket.model.btc.receive.BitCoinReceiveAddressActivity;

/**
 * Injector for BitCoinReceiveAddressActivity, with a builder interface for the same type.
 */
public interface BitCoinReceiveAddressSubcomponent extends Presenter<BitCoinReceiveAddressActivity> {
    /**
     * The builder creates the injector for BitCoinReceiveAddressActivity only.
     */
    interface BitCoinReceiveAddressSubcomponentBuilder extends Presenter.Factory<BitCoinReceiveAddressActivity> {
    }
}
