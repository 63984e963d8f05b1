package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached DApps of the store category "Utility (QuarkChain test network)".
 */
@DatabaseTable(tableName = "dappUtilitiesTestNet")
public class QWUtilitiesTestNetDApp extends QWDApp {
    /**
     * ORMLite builds rows through this no-argument constructor; the table keeps QWDApp's fields.
     */
    public QWUtilitiesTestNetDApp() {
    }
}
