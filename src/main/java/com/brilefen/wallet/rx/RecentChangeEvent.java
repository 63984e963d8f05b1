package com.brilefen.wallet.rx;

/**
 * The store refreshed stored recent DApps (descriptions or icons changed).
 */
public class RecentChangeEvent {
    public String message;

    /**
     * A null message is still delivered; RxBus drops only a null event object.
     */
    public RecentChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
