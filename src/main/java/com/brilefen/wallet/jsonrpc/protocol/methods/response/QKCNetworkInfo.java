package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

import java.util.List;

/**
 * Result of QuarkChain networkInfo: network id, number of chains and the shard count of each
 * chain, all hex.
 */
public class QKCNetworkInfo extends Response<QKCNetworkInfo.NetworkInfo> {

    public NetworkInfo getQKCNetworkInfo() {
        return getResult();
    }

    public static class NetworkInfo {
        public String networkId;
        public String chainSize;
        /**
         * One hex entry per chain, indexed by chain, so its size is chainSize decoded; e.g.
         * chainSize "0x8" gives eight entries.
         */
        public List<String> shardSizes;

        public String getNetworkId() {
            return networkId;
        }

        public String getChainSize() {
            return chainSize;
        }

        public List<String> getShardSizes() {
            return shardSizes;
        }
    }
}
