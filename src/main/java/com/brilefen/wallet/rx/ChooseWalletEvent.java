package com.brilefen.wallet.rx;

/**
 * Tells subscribers that a wallet was picked in the wallet manager, so the shown wallet must be reloaded.
 */
public class ChooseWalletEvent {
    public String message;

    public ChooseWalletEvent(String message) {
        this.message = message;
    }

    /**
     * Returns the message exactly as given; the constructor never checks it.
     */
    public String getMessage() {
        return message;
    }
}
