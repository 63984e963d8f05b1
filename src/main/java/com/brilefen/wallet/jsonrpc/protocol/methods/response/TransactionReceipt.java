/*
 * Holds a receipt's fields as text with no decoding; callers compare status as a string and decode
 * numbers themselves, e.g. a gasUsed of "0x5208" is 21000.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * A QuarkChain transaction receipt; values are hex, status "0x1" for success.
 */
public class TransactionReceipt {
    public String transactionId;
    public String transactionHash;
    /**
     * transactionIndex and cumulativeGasUsed have no getter and are read through their public
     * fields.
     */
    public String transactionIndex;
    public String blockId;
    public String blockHeight;
    public String cumulativeGasUsed;
    public String gasUsed;
    public String status;
    public String contractAddress;
    public String timestamp;

    public TransactionReceipt() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockHeight() {
        return blockHeight;
    }

    public String getGasUsed() {
        return gasUsed;
    }

    public String getStatus() {
        return status;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
