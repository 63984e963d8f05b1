package com.brilefen.wallet.rx;

/**
 * The DApp browser opened or renamed a DApp; carries it as the JSON of a QWRecentDApp.
 */
public class MessageEvent {
    public String message;

    /**
     * A null message still reaches subscribers; RxBus drops only null events, not null fields.
     */
    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
