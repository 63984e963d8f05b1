package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of eth_sendRawTransaction: the transaction hash.
 */
public class EthSendTransaction extends Response<String> {
    public String getTransactionHash() {
        // Returned as the node sends it, 0x-prefixed hex, not decoded.
        return getResult();
    }
}
