package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A purchase or transfer of a public-sale token (direction "buy" or "send"); it has the same
 * columns as QWTransaction.
 */
@DatabaseTable(tableName = "qwPublicTokenTransaction")
public class QWPublicTokenTransaction extends QWTransaction {

    /**
     * Its own table, so these rows never appear in QWTransaction queries, and the reverse.
     */
    public QWPublicTokenTransaction() {
    }
}
