package com.brilefen.wallet.jsonrpc.protocol.methods.request;

/**
 * The call object of a QuarkChain gas estimate of a purchase, which also sends value (hex).
 */
public class GasLimitForBuyRequest extends GasLimitRequest {
    /**
     * Hex amount sent with the call; the only field added to GasLimitRequest.
     */
    public String value;

    public GasLimitForBuyRequest() {
    }

    public void setValue(String value) {
        this.value = value;
    }
}
