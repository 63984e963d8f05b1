/*
 * Carries a public key and child index as an Rx event payload; getMessage and setMessage read and
 * write pubKey.
 */
package com.brilefen.wallet.rx;

public class BTCChildAddressChangeEvent {
    public String pubKey;
    public int index;

    public BTCChildAddressChangeEvent(String pubKey, int index) {
        this.pubKey = pubKey;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return pubKey;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMessage(String message) {
        this.pubKey = message;
    }
}
