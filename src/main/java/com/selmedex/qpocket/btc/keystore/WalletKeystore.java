package com.selmedex.qpocket.btc.keystore;

import com.selmedex.qpocket.btc.crypto.Crypto;

/**
 * Fields every keystore file holds: id, version, address and the encrypted key.
 */
public abstract class WalletKeystore implements Keystore {
    public String id;
    public int version;
    /**
     * The address is stored apart from the encrypted key.
     */
    public String address;
    /**
     * Holds the encrypted key; reading it needs the password.
     */
    public Crypto crypto;

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getAddress() {
        return address;
    }

    public Crypto getCrypto() {
        return crypto;
    }
}
