/*
 * Holds one transaction from getTransactionById as text fields, most with a getter. Nothing is
 * decoded, so callers turn hex into numbers themselves, e.g. Numeric.decodeQuantity("0x5208")
 * gives 21000 for a gas string.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * A QuarkChain transaction as getTransactionById returns it; values are hex.
 */
public class TransactionDetail {
    public String id;
    public String hash;
    public String nonce;
    public String gasPrice;
    public String gas;
    public String value;
    public String data;
    public String fromAddress;
    public String toAddress;
    /**
     * fromFullShardKey, toFullShardKey and blockId have no getter and are read through their
     * public fields.
     */
    public String fromFullShardKey;
    public String toFullShardKey;
    public String transferTokenId;
    public String gasTokenId;
    public String blockId;
    public String blockHeight;
    public String timestamp;

    public TransactionDetail() {
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getNonce() {
        return nonce;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public String getGas() {
        return gas;
    }

    public String getValue() {
        return value;
    }

    public String getData() {
        return data;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getTransferTokenId() {
        return transferTokenId;
    }

    public String getGasTokenId() {
        return gasTokenId;
    }

    public String getBlockHeight() {
        return blockHeight;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
