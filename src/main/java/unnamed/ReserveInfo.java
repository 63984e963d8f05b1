package unnamed;

import java.math.BigDecimal;

/**
 * The gas reserve of a native token in the QuarkChain general native token manager: the address
 * that holds it and the refund rate it pays.
 */
public class ReserveInfo {
    public String reserveAddress;
    /**
     * BigDecimal keeps the rate exact instead of rounding it as a double.
     */
    public BigDecimal refundRate;

    /**
     * No checks; either value may be null.
     */
    public ReserveInfo(String reserveAddress, BigDecimal refundRate) {
        this.reserveAddress = reserveAddress;
        this.refundRate = refundRate;
    }

    public String getReserveAddress() {
        return reserveAddress;
    }

    public BigDecimal getRefundRate() {
        return refundRate;
    }
}
