/*
 * Wraps a JSON-RPC response whose result is one TransactionReceipt; getTransaction returns that
 * result unchanged.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of QuarkChain getTransactionReceipt.
 */
public class QKCGetTransactionReceipt extends Response<TransactionReceipt> {

    public TransactionReceipt getTransaction() {
        return getResult();
    }
}
