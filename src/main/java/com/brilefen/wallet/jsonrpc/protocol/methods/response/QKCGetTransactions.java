/*
 * Wraps a JSON-RPC response whose result holds one page of transactions and a next cursor;
 * getTransactionData returns that result as is.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

import java.util.ArrayList;

/**
 * A page of QuarkChain transactions and the cursor of the next page.
 */
public class QKCGetTransactions extends Response<QKCGetTransactions.TransactionData> {

    public TransactionData getTransactionData() {
        return getResult();
    }

    public static class TransactionData {
        /**
         * Transaction here is the response class of the same name in this package, not the request
         * Transaction, which is not imported.
         */
        public ArrayList<Transaction> txList;
        public String next;

        public ArrayList<Transaction> getTxList() {
            return txList;
        }

        public String getNext() {
            return next;
        }
    }
}
