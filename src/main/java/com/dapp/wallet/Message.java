package com.dapp.wallet;

/**
 * A signing request from a page: the data to sign, the id the page waits on, and whether it is a
 * personal message (prefixed before hashing) rather than a raw one.
 */
public class Message<T> {
    public final T content;
    /**
     * Holds the page's callback id, widened from int.
     */
    public final long leafPosition;
    public final boolean isPersonal;

    public Message(T content, long leafPosition, boolean isPersonal) {
        this.content = content;
        this.leafPosition = leafPosition;
        this.isPersonal = isPersonal;
    }

    /**
     * For raw, unprefixed requests.
     */
    public Message(T content, long leafPosition) {
        this(content, leafPosition, false);
    }
}
