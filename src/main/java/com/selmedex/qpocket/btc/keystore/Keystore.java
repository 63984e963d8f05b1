package com.selmedex.qpocket.btc.keystore;

/**
 * A keystore whose password can be changed; the result is a new keystore with the same id.
 */
public interface Keystore {
    /**
     * The result is a new keystore; callers must keep it, as this one is not said to change.
     */
    Keystore changePassword(String oldPassword, String newPassword);
}
