package com.brilefen.wallet.jsonrpc.protocol.methods.request;

/**
 * The call object of a QuarkChain gas estimate of a transfer; null fields are left out of the
 * JSON.
 */
public class GasLimitRequest {
    /**
     * Every field starts null, so a setter left uncalled keeps its field out of the JSON.
     */
    public String from;
    public String to;
    public String data;
    /**
     * QuarkChain token ids: the token moved and the token that pays gas.
     */
    public String transferTokenId;
    public String gasTokenId;

    public GasLimitRequest() {
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTransferTokenId(String transferTokenId) {
        this.transferTokenId = transferTokenId;
    }

    public void setGasTokenId(String gasTokenId) {
        this.gasTokenId = gasTokenId;
    }
}
