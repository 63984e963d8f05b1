package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * A TRC10/TRC20 token transfer as the TRON explorer lists it: amounts, block and time in decimal
 * text, the fee (cost) as given.
 */
public class TrxTransaction {
    public String transactionHash;
    /**
     * Decimal text in the token's smallest unit, e.g. "1500000" with 6 decimals is 1.5.
     */
    public String amount;
    public String transferFromAddress;
    public String transferToAddress;
    public String block;
    public String timestamp;
    public String cost;
    public boolean confirmed;

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransferFromAddress() {
        return transferFromAddress;
    }

    public String getTransferToAddress() {
        return transferToAddress;
    }

    public String getBlock() {
        return block;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCost() {
        return cost;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
