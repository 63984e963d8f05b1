package com.brilefen.wallet.rx;

/**
 * The store refreshed stored favourite DApps (descriptions or icons changed).
 */
public class FavoriteChangeEvent {
    public String message;

    public FavoriteChangeEvent(String message) {
        this.message = message;
    }

    /**
     * Returns the message exactly as given; the constructor never checks it.
     */
    public String getMessage() {
        return message;
    }
}
