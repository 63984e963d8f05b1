/*
 * Carries one QuarkChain list entry as text fields plus two flags. Values stay as the server sends
 * them, and the only setter is setPending.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * One transaction of a QuarkChain address list. pending is set by the app for transactions of the pending list.
 */
public class Transaction {
    public String txId;
    public String fromAddress;
    public String toAddress;
    public String value;
    public String transferTokenId;
    public String transferTokenStr;
    public String gasTokenId;
    public String gasTokenStr;
    public String blockHeight;
    public String timestamp;
    /**
     * A missing success value leaves the Java default false.
     */
    public boolean success;
    /**
     * Marked transient, so Java serialization and serializers that honor the modifier skip it; it
     * starts false and holds only in-memory state.
     */
    public transient boolean pending;

    public Transaction() {
    }

    public String getTxId() {
        return txId;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getValue() {
        return value;
    }

    public String getTransferTokenId() {
        return transferTokenId;
    }

    public String getTransferTokenStr() {
        return transferTokenStr;
    }

    public String getGasTokenId() {
        return gasTokenId;
    }

    public String getGasTokenStr() {
        return gasTokenStr;
    }

    public String getBlockHeight() {
        return blockHeight;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
