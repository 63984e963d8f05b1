package com.brilefen.wallet.rx;

/**
 * Tells subscribers that the current wallet or account changed; carries the current address.
 */
public class ChangeWalletEvent {
    public String address;

    public ChangeWalletEvent(String address) {
        this.address = address;
    }

    /**
     * Returns the address; the name matches the other events' accessor.
     */
    public String getMessage() {
        return address;
    }
}
