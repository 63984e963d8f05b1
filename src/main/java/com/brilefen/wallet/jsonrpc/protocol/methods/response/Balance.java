package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * The balance of one token of a QuarkChain account, hex-encoded.
 */
public class Balance {
    public String tokenId;
    public String tokenStr;
    /**
     * Hex text: decode before comparing or summing, since a string compare misorders values.
     */
    public String balance;

    public Balance() {
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTokenStr() {
        return tokenStr;
    }

    public String getBalance() {
        return balance;
    }
}
