package com.selmedex.qpocket.btc.keystore;

/**
 * Marker for keystores that can be exported.
 */
public interface ExportableKeystore {

}
