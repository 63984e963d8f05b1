/*
 * Wraps a JSON-RPC response whose result is one TransactionDetail; getTransaction returns that
 * result unchanged.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of QuarkChain getTransactionById.
 */
public class QKCGetTransaction extends Response<TransactionDetail> {

    public TransactionDetail getTransaction() {
        return getResult();
    }
}
