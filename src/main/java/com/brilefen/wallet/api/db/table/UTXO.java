/*
 * Maps one unspent BTC output of the utxo table through ORMLite. The full constructor sets its
 * values, and only rawData has a setter.
 */
package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One unspent BTC output. key is the address (or xpub) it was fetched for; address is the one
 * that holds the output; amount is in satoshi; blockId is -1 while unconfirmed.
 */
@DatabaseTable(tableName = "utxo")
public class UTXO {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "key")
    public String key;
    @DatabaseField(columnName = "txHash")
    public String txHash;
    /**
     * The index of the output inside transaction txHash; together the two name the output, though
     * the table puts no unique constraint on the pair.
     */
    @DatabaseField(columnName = "txN")
    public int txN;
    /**
     * A long, because an output above about 21.47 BTC (2147483647 satoshi) would overflow an int.
     */
    @DatabaseField(columnName = "amount")
    public long amount;
    @DatabaseField(columnName = "address")
    public String address;
    @DatabaseField(columnName = "scriptPubKey")
    public String scriptPubKey;
    @DatabaseField(columnName = "path")
    public String path;
    /**
     * A long, where -1 marks an unconfirmed output, so ascending order by this column puts
     * unconfirmed rows first.
     */
    @DatabaseField(columnName = "blockId")
    public long blockId;
    @DatabaseField(columnName = "rawData")
    public String rawData;

    /**
     * ORMLite builds the rows it reads through this constructor and then fills the annotated
     * fields.
     */
    public UTXO() {
    }

    public UTXO(String key, String txHash, int txN, long amount, String address, String scriptPubKey,
                String path, long blockId, String rawData) {
        this.key = key;
        this.txHash = txHash;
        this.txN = txN;
        this.amount = amount;
        this.address = address;
        this.scriptPubKey = scriptPubKey;
        this.path = path;
        this.blockId = blockId;
        this.rawData = rawData;
    }

    public String getKey() {
        return key;
    }

    public String getTxHash() {
        return txHash;
    }

    public int getTxN() {
        return txN;
    }

    public long getAmount() {
        return amount;
    }

    public String getAddress() {
        return address;
    }

    public String getScriptPubKey() {
        return scriptPubKey;
    }

    public String getPath() {
        return path;
    }

    public long getBlockId() {
        return blockId;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
