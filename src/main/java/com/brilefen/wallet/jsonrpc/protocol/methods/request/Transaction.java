package com.brilefen.wallet.jsonrpc.protocol.methods.request;

import java.math.BigInteger;

/**
 * The call object of eth_call and eth_estimateGas; null fields are left out of the JSON.
 */
public class Transaction {
    public String from;
    public String to;
    public String value;
    public String data;

    public Transaction(String from, String to, BigInteger value, String data) {
        this.from = from;
        this.to = to;
        // 0x-prefixed lowercase hex with no leading zeros, e.g. 1000 wei gives "0x3e8". A null
        // value stays null, so it is left out.
        this.value = value == null ? null : "0x" + value.toString(16);
        this.data = data;
    }

    public static Transaction createEthCallTransaction(String from, String to, String data) {
        // A read-only call carries no value, so the field is omitted.
        return new Transaction(from, to, null, data);
    }

    /**
     * A call that also sends value (wei), as a purchase does.
     */
    public static Transaction createEthBuyCallTransaction(String from, String to, BigInteger value, String data) {
        return new Transaction(from, to, value, data);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getValue() {
        return value;
    }

    public String getData() {
        return data;
    }
}
