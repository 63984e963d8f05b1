package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached DApps of the store category "Utility".
 */
@DatabaseTable(tableName = "dappUtilities")
public class QWUtilitiesDApp extends QWDApp {
    /**
     * ORMLite builds rows through this no-argument constructor; the table keeps QWDApp's fields.
     */
    public QWUtilitiesDApp() {
    }
}
