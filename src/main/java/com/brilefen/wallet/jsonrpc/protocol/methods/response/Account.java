package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import java.util.List;

/**
 * The data of a QuarkChain account on one shard: its chain and shard ids (hex) and token balances.
 */
public class Account {
    /**
     * These ids are hex text; decode them before comparing with decimal numbers.
     */
    public String fullShardId;
    public String chainId;
    public String shardId;
    public String transactionCount;
    /**
     * One entry per token held; null unless the response sets it.
     */
    public List<Balance> balances;

    public Account() {
    }

    public String getFullShardId() {
        return fullShardId;
    }

    public String getChainId() {
        return chainId;
    }

    public String getShardId() {
        return shardId;
    }

    public String getTransactionCount() {
        return transactionCount;
    }

    public List<Balance> getBalances() {
        return balances;
    }
}
