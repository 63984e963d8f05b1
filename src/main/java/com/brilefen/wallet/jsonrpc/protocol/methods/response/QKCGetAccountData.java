package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

import java.util.ArrayList;

/**
 * Result of QuarkChain getAccountData with shards included: the account on its own shard
 * (primary) and on every shard.
 */
public class QKCGetAccountData extends Response<QKCGetAccountData.AccountData> {

    public AccountData getQKCGetAccountData() {
        return getResult();
    }

    public static class AccountData {
        /**
         * shards holds one Account per shard, the account's own shard among them, so adding
         * primary to a sum over shards counts it twice.
         */
        public Account primary;
        public ArrayList<Account> shards;

        public Account getPrimary() {
            return primary;
        }

        public ArrayList<Account> getShards() {
            return shards;
        }
    }
}
