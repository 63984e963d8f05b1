package unnamed;

import java.math.BigInteger;

public final class NumberUtils {

    /**
     * This function returns the number of bytes needed to represent the
     * absolute value of an integer.
     *
     * @param value An integer.
     * @return Number of bytes needed to represent the number.
     */
    public static int byteLength(int value) {
        // Zero still takes one byte. Example: 255 gives 1, 256 gives 2.
        if (value == 0) {
            return 1;
        }
        if (value < 0) {
            // Negating Integer.MIN_VALUE leaves it negative, so the loop never runs and the result
            // is 0.
            value = -value;
        }
        int countByte = 0;
        while (value > 0) {
            countByte++;
            // The unsigned shift removes one byte per pass.
            value = value >>> 8;
        }
        return countByte;
    }

    public static final BigInteger ZERO = BigInteger.valueOf(0);
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);
    public static final BigInteger FOUR = BigInteger.valueOf(4);
}
