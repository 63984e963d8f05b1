package unnamed;

import android.content.Context;

/**
 * What the web3 provider injected into a DApp page announces: the chain, the node it forwards
 * calls to, the coin type (60 Ethereum, 195 TRON, 99999999 QuarkChain) and the wallet address.
 */
public class ProviderConfig {
    public final Context context;
    public int chainId;
    public String rpcUrl;
    /**
     * Ethereum unless setCoinType is called. chainId stays 0 and rpcUrl null until set.
     */
    public int coinType = 60;
    public String walletAddress;

    public ProviderConfig(Context context) {
        // Keeps the application context, not the one passed, so the config does not hold an
        // activity.
        this.context = context.getApplicationContext();
    }

    public int getChainId() {
        return chainId;
    }

    public void setChainId(int chainId) {
        this.chainId = chainId;
    }

    public String getRpcUrl() {
        return rpcUrl;
    }

    public void setRpcUrl(String rpcUrl) {
        this.rpcUrl = rpcUrl;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }
}
