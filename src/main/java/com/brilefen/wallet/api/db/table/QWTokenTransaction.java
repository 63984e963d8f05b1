package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A transaction of a non-native token (ERC20, TRC10/20 or QKC native token), kept apart from the
 * account's own transactions; it has the same columns as QWTransaction.
 */
@DatabaseTable(tableName = "qwTokenTransaction")
public class QWTokenTransaction extends QWTransaction {

    public QWTokenTransaction() {
    }

    /**
     * The same transaction as a QWTransaction, as the transaction lists show it.
     */
    public QWTransaction parseTransactionList() {
        // id is not copied, so the copy has id 0 and is not a row of either table.
        QWTransaction t = new QWTransaction();
        t.setTxId(txId);
        t.setAmount(amount);
        t.setFrom(from);
        t.setTo(to);
        t.setBlock(block);
        t.setTimestamp(timestamp);
        t.setCost(cost);
        t.setStatus(status);
        t.setDirection(direction);
        t.setTransferTokenId(transferTokenId);
        t.setTransferTokenStr(transferTokenStr);
        t.setGasTokenId(gasTokenId);
        t.setGasTokenStr(gasTokenStr);
        t.setAccount(account);
        t.setToken(token);
        t.setChain(chain);
        t.setShard(shard);
        return t;
    }

    @Override
    public String toString() {
        // Lists only the transfer fields; the foreign objects are left out.
        return "QWTokenTransaction{txId='" + txId + "', amount='" + amount + "', from='" + from
                + "', to='" + to + "', direction='" + direction + "', status='" + status + "'}";
    }
}
