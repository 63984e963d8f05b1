package com.brilefen.wallet.model.transaction.bean;

/**
 * Recommended Bitcoin fee rates in satoshi per byte, as the fee service returns them.
 */
public class BTCGas {
    /**
     * Whole satoshi per byte: at 20, a 250-byte transaction pays 5000 satoshi.
     */
    public int fastestFee;
    public int halfHourFee;
    public int hourFee;

    public int getFastestFee() {
        return fastestFee;
    }

    public int getHalfHourFee() {
        return halfHourFee;
    }

    public int getHourFee() {
        return hourFee;
    }
}
