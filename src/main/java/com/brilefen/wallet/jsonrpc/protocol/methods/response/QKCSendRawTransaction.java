package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of QuarkChain sendRawTransaction: the transaction id.
 */
public class QKCSendRawTransaction extends Response<String> {
    public String getTransactionHash() {
        // The QuarkChain transaction id; TransactionDetail keeps id and hash as separate fields.
        return getResult();
    }
}
