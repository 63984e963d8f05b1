package com.brilefen.wallet.rx;

/**
 * Tells subscribers that the stored notifications changed, so unread counts must be read again.
 */
public class NotifyChangeEvent {
    public String message;

    /**
     * A null message is still delivered; RxBus drops only a null event object.
     */
    public NotifyChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
