package com.selmedex.qpocket.btc.keystore;

/**
 * Keystore attributes: where the key came from ("WIF", "PRIVATE", "MNEMONIC"...), the network
 * ("MAINNET" or "TESTNET") and the address form ("P2WPKH" for SegWit, else legacy).
 */
public class Metadata {
    public static final String MAINNET = "MAINNET";
    public static final String TESTNET = "TESTNET";

    public String source;
    /**
     * MAINNET unless set otherwise.
     */
    public String network = MAINNET;
    /**
     * "P2WPKH" means SegWit; any other value, or null, means legacy.
     */
    public String segWit;

    public Metadata() {
    }

    public Metadata(String source, String network, String segWit) {
        this.source = source;
        this.network = network;
        this.segWit = segWit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public boolean isMainNet() {
        // Case-sensitive: null, "mainnet" and "TESTNET" all give false.
        return MAINNET.equals(network);
    }

    public String getSegWit() {
        return segWit;
    }

    public void setSegWit(String segWit) {
        this.segWit = segWit;
    }
}
