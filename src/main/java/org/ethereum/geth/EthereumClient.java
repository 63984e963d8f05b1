/*
 * Wraps a Go-side Ethereum RPC client created from an endpoint string. Every query method takes a
 * Context as its first argument, which Geth.newContext can supply. Results come back as other
 * handle types such as BigInt, Block, Header, Receipt and Logs. Two of the methods start
 * subscriptions that deliver results through a handler object instead of a return value.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class EthereumClient implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public EthereumClient(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewEthereumClient(String endpoint);
    /**
     * Failures while opening the endpoint are not declared here; Geth.newEthereumClient builds the
     * same client and does declare Exception.
     */
    public EthereumClient(String endpoint) { this.ref = __NewEthereumClient(endpoint); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    /**
     * The AtBlock queries take the block number as a plain long; the native side decides how each
     * value is read.
     */
    public native BigInt getBalanceAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native byte[] getStorageAt(Context ctx, Address account, Hash key, long blockNumber) throws Exception;
    public native byte[] getCodeAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native long getNonceAt(Context ctx, Address account, long blockNumber) throws Exception;
    public native Logs filterLogs(Context ctx, FilterQuery query) throws Exception;
    /**
     * Logs that match the query are pushed to handler.onFilterLogs, and errors go to
     * handler.onError. The returned Subscription is the caller's link to that stream. buffer is
     * passed to native code unchanged.
     */
    public native Subscription subscribeFilterLogs(Context ctx, FilterQuery query, FilterLogsHandler handler, long buffer) throws Exception;
    public native Block getBlockByHash(Context ctx, Hash hash) throws Exception;
    public native Block getBlockByNumber(Context ctx, long number) throws Exception;
    /**
     * The transaction count is keyed by block hash, and getTransactionInBlock uses that hash with
     * a long index, so the count bounds the indexes a caller should try.
     */
    public native long getTransactionCount(Context ctx, Hash blockHash) throws Exception;
    public native Transaction getTransactionInBlock(Context ctx, Hash blockHash, long index) throws Exception;
    public native Receipt getTransactionReceipt(Context ctx, Hash txHash) throws Exception;
    public native Header getHeaderByHash(Context ctx, Hash hash) throws Exception;
    public native Header getHeaderByNumber(Context ctx, long number) throws Exception;
    public native Transaction getTransactionByHash(Context ctx, Hash hash) throws Exception;
    /**
     * Works like subscribeFilterLogs, but each new header arrives through
     * NewHeadHandler.onNewHead.
     */
    public native Subscription subscribeNewHead(Context ctx, NewHeadHandler handler, long buffer) throws Exception;
    public native SyncProgress syncProgress(Context ctx) throws Exception;
    /**
     * The getPending variants drop the blockNumber parameter and otherwise mirror the AtBlock
     * queries above.
     */
    public native BigInt getPendingBalanceAt(Context ctx, Address account) throws Exception;
    public native byte[] getPendingStorageAt(Context ctx, Address account, Hash key) throws Exception;
    public native byte[] getPendingCodeAt(Context ctx, Address account) throws Exception;
    public native long getPendingNonceAt(Context ctx, Address account) throws Exception;
    public native long getPendingTransactionCount(Context ctx) throws Exception;
    /**
     * Returns the raw bytes of the call result. pendingCallContract is the same call without a
     * block number.
     */
    public native byte[] callContract(Context ctx, CallMsg msg, long blockNumber) throws Exception;
    public native byte[] pendingCallContract(Context ctx, CallMsg msg) throws Exception;
    public native BigInt suggestGasPrice(Context ctx) throws Exception;
    public native BigInt estimateGas(Context ctx, CallMsg msg) throws Exception;
    /**
     * Submits a transaction that has already been built and signed elsewhere, for example by
     * KeyStore.signTx; nothing is returned, and failures surface as Exception.
     */
    public native void sendTransaction(Context ctx, Transaction tx) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EthereumClient)) {
            return false;
        }
        EthereumClient that = (EthereumClient)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EthereumClient").append("{");
        return b.append("}").toString();
    }
}
