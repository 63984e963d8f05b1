package org.ethereum.geth;

/** Receives the chain's new headers from a head subscription. */
public interface NewHeadHandler {
    /**
     * Called once for each new header.
     */
    void onNewHead(Header header);

    void onError(String error);
}
