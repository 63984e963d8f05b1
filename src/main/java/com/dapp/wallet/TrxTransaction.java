package com.dapp.wallet;

import java.math.BigInteger;

/**
 * A TRON transaction a page asks to sign: payload is the transaction JSON as the page sent it,
 * the other fields are read from its contract (TRX amount, TRC10 token, TRC20 transfer).
 */
public class TrxTransaction {
    /**
     * Fields are public and unset until filled in.
     */
    public String payload;
    /**
     * leafPosition is the page's callback id, as in Message and Transaction.
     */
    public long leafPosition;
    public String toAddress;
    public BigInteger callValue;
    public String tokenId;
    public BigInteger tokenValue;
    public String contractAddress;
    public BigInteger contractAmount;
}
