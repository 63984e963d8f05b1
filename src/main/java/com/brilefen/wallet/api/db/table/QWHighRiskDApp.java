package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached DApps of the store category "High-risk".
 */
@DatabaseTable(tableName = "dappHighRisk")
public class QWHighRiskDApp extends QWDApp {
    /**
     * ORMLite needs the no-argument constructor to build rows it reads back.
     */
    public QWHighRiskDApp() {
    }
}
