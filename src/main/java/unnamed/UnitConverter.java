package unnamed;

import java.math.BigDecimal;

/**
 * Amount units by number of decimals (SUN 6 for TRX, CONG 8 for BTC satoshi, GWEI 9, ETHER 18 for
 * ETH and QKC) and conversion of typed amounts into the smallest unit.
 */
public final class UnitConverter {

    public enum Unit {
        SUN(6),
        CONG(8),
        GWEI(9),
        ETHER(18);

        public final int decimals;

        Unit(int decimals) {
            this.decimals = decimals;
        }

        /**
         * Ten to the power of decimals, e.g. 10^6 = 1000000 for SUN.
         */
        public BigDecimal getWeiFactor() {
            return BigDecimal.TEN.pow(decimals);
        }
    }

    /**
     * Unit whose number of decimals is set at run time (from a payment request's decimal field).
     */
    public enum Mode {
        ADJUST;

        /**
         * An enum constant is one instance, so this precision is shared by every user of ADJUST;
         * set it before each use.
         */
        public int precision = 18;

        public void setPrecision(int precision) {
            this.precision = precision;
        }

        public int getPrecision() {
            return precision;
        }

        public BigDecimal getWeiFactor() {
            return BigDecimal.TEN.pow(precision);
        }
    }

    private UnitConverter() {
    }

    public static BigDecimal toWei(BigDecimal amount, Unit unit) {
        return amount.multiply(unit.getWeiFactor());
    }

    public static BigDecimal toWei(String amount, Unit unit) {
        // Surrounding spaces are trimmed; anything else non-numeric makes new BigDecimal throw
        // NumberFormatException. Example: "1.5" with SUN gives 1500000.0.
        return toWei(new BigDecimal(amount.trim()), unit);
    }

    public static BigDecimal toSmallestUnit(String amount, Unit unit) {
        return toWei(amount, unit);
    }

    public static BigDecimal convert(String amount, Unit unit) {
        return toWei(amount, unit);
    }

    public static BigDecimal parseUnit(String amount, Unit unit) {
        return toWei(amount, unit);
    }

    public static BigDecimal fromWei(BigDecimal amount, Unit unit) {
        // Dividing by a power of ten always ends, so this never fails for a non-terminating
        // result; 1500000 with SUN gives 1.5.
        return amount.divide(unit.getWeiFactor());
    }
}
