package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * A hex value returned by a QuarkChain call or gas estimate.
 */
public class QuarkCall extends Response<String> {
    public String getValue() {
        // Left as hex text; decode with Numeric.decodeQuantity when it is a number.
        return getResult();
    }
}
