package com.brilefen.wallet.rx;

/**
 * Tells subscribers that an image was handed to a share target; carries what was shared.
 */
public class FlashShareEvent {
    public String source;

    public FlashShareEvent(String source) {
        this.source = source;
    }

    /**
     * Returns the source; the name matches the other events' accessor.
     */
    public String getMessage() {
        return source;
    }
}
