package com.brilefen.wallet.rx;

/**
 * Tells subscribers that the network or the token list changed, so balances and tokens must be loaded again.
 */
public class NetworkChangeEvent {
    public String message;

    /**
     * A null message is still delivered; RxBus drops only a null event object.
     */
    public NetworkChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
