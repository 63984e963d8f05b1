package com.dapp.wallet;

import java.math.BigInteger;

/**
 * An Ethereum transaction a page asks to sign. Gas price and limit are filled in once the fee is
 * known; leafPosition is the id the page waits on.
 */
public class Transaction {
    public final String recipient;
    public final BigInteger value;
    /**
     * Gas price and limit are not final so they can be set after the fee is chosen; zero means the
     * page left them empty.
     */
    public BigInteger gasPrice;
    public long gasLimit;
    /**
     * -1 means the page gave no nonce.
     */
    public final long nonce;
    public final String payload;
    public final long leafPosition;

    public Transaction(String recipient, BigInteger value, BigInteger gasPrice, long gasLimit, long nonce, String payload, long leafPosition) {
        this.recipient = recipient;
        this.value = value;
        this.gasPrice = gasPrice;
        this.gasLimit = gasLimit;
        this.nonce = nonce;
        this.payload = payload;
        this.leafPosition = leafPosition;
    }
}
