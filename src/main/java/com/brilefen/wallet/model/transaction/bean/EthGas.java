package com.brilefen.wallet.model.transaction.bean;

/**
 * Ethereum gas prices (in tenths of gwei) and their expected waits (minutes), as the gas oracle
 * returns them.
 */
public class EthGas {
    /**
     * In tenths of gwei: 200 means 20 gwei, so divide by 10 before use. The wait fields are in
     * minutes.
     */
    public double fast;
    public double fastest;
    public double safeLow;
    public double average;
    public double safeLowWait;
    public double avgWait;
    public double fastWait;

    public double getFast() {
        return fast;
    }

    public double getFastest() {
        return fastest;
    }

    public double getSafeLow() {
        return safeLow;
    }

    public double getAverage() {
        return average;
    }

    public double getSafeLowWait() {
        return safeLowWait;
    }

    public double getAvgWait() {
        return avgWait;
    }

    public double getFastWait() {
        return fastWait;
    }
}
