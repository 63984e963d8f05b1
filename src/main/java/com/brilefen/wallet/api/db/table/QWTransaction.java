/*
 * Maps one transaction row of the qwTransaction table through ORMLite. Most values are kept as the
 * strings they arrived in. The four foreign fields point at the account, token, chain and shard
 * rows the transaction belongs to. getDirectionByAddress works out send or receive from the from
 * address alone, separately from the stored direction field. QWTokenTransaction reuses these same
 * columns in its own table.
 */
package com.brilefen.wallet.api.db.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One transaction of an account and token. Amount, block, timestamp and cost are hex strings;
 * status is "true" or "false"; direction is "send", "receive", "pending", "vote", "freeze",
 * "unfreeze" or "contract".
 */
@DatabaseTable(tableName = "qwTransaction")
public class QWTransaction {
    /**
     * The database assigns this on insert; it is 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * The column has no unique constraint, so the table can hold the same txId more than once.
     */
    @DatabaseField(columnName = "txId")
    public String txId;
    /**
     * Amount, block, timestamp and cost are kept as text, so ordering them in the database
     * compares strings, not numbers: "0x9" sorts after "0x10".
     */
    @DatabaseField(columnName = "amount")
    public String amount;
    @DatabaseField(columnName = "from")
    public String from;
    @DatabaseField(columnName = "to")
    public String to;
    @DatabaseField(columnName = "block")
    public String block;
    @DatabaseField(columnName = "timestamp")
    public String timestamp;
    @DatabaseField(columnName = "cost")
    public String cost;
    @DatabaseField(columnName = "status")
    public String status;
    /**
     * The stored direction may be any of the listed kinds. It can differ from what
     * getDirectionByAddress computes, since that method only ever returns send or receive.
     */
    @DatabaseField(columnName = "direction")
    public String direction;
    @DatabaseField(columnName = "transferTokenId")
    public String transferTokenId;
    @DatabaseField(columnName = "transferTokenStr")
    public String transferTokenStr;
    @DatabaseField(columnName = "gasTokenId")
    public String gasTokenId;
    @DatabaseField(columnName = "gasTokenStr")
    public String gasTokenStr;
    /**
     * The column holds the referenced row's id. foreignAutoRefresh makes ORMLite load the whole
     * account when this transaction is read, and the same holds for the token, chain and shard
     * below.
     */
    @DatabaseField(columnName = "account_id", foreign = true, foreignAutoRefresh = true)
    public QWAccount account;
    @DatabaseField(columnName = "token_id", foreign = true, foreignAutoRefresh = true)
    public QWToken token;
    @DatabaseField(columnName = "chain_id", foreign = true, foreignAutoRefresh = true)
    public QWChain chain;
    @DatabaseField(columnName = "shard_id", foreign = true, foreignAutoRefresh = true)
    public QWShard shard;

    public QWTransaction() {
    }

    public int getId() {
        return id;
    }

    /**
     * "send" when the transaction leaves the given address, otherwise "receive". Addresses are
     * compared without regard to case.
     */
    public String getDirectionByAddress(String address) {
        // Only from is checked; to is never looked at. With from "0xAB" and address "0xab" the
        // result is "send". A null or empty from gives "receive", and so does a null address,
        // because equalsIgnoreCase(null) is false.
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase(address)) {
            return "send";
        }
        return "receive";
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getTransferTokenId() {
        return transferTokenId;
    }

    public void setTransferTokenId(String transferTokenId) {
        this.transferTokenId = transferTokenId;
    }

    public String getTransferTokenStr() {
        return transferTokenStr;
    }

    public void setTransferTokenStr(String transferTokenStr) {
        this.transferTokenStr = transferTokenStr;
    }

    public String getGasTokenId() {
        return gasTokenId;
    }

    public void setGasTokenId(String gasTokenId) {
        this.gasTokenId = gasTokenId;
    }

    public String getGasTokenStr() {
        return gasTokenStr;
    }

    public void setGasTokenStr(String gasTokenStr) {
        this.gasTokenStr = gasTokenStr;
    }

    public QWAccount getAccount() {
        return account;
    }

    public void setAccount(QWAccount account) {
        this.account = account;
    }

    public QWToken getToken() {
        return token;
    }

    public void setToken(QWToken token) {
        this.token = token;
    }

    public QWChain getChain() {
        return chain;
    }

    public void setChain(QWChain chain) {
        this.chain = chain;
    }

    public QWShard getShard() {
        return shard;
    }

    public void setShard(QWShard shard) {
        this.shard = shard;
    }
}
