package com.brilefen.wallet.rx;

/**
 * Tells subscribers that the points user logged in, out or changed its profile.
 */
public class UserChangeEvent {
    public String message;

    public UserChangeEvent(String message) {
        // A null message is still delivered; RxBus drops only a null event object.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
