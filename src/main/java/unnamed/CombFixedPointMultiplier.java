/*
 * Computes k·P with a fixed-point comb: the point's precomputed table and offset come from
 * FixedPointUtil, scalar bits spaced combSize apart form table indexes, and each column costs one
 * twicePlus before the final offset add.
 */
package unnamed;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECLookupTable;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.FixedPointUtil;
import org.bouncycastle.math.raw.Nat;

import java.math.BigInteger;

public class CombFixedPointMultiplier extends BasePointMultiplier
{
    @Override
    public ECPoint multiply(ECPoint p, BigInteger k)
    {
        ECCurve c = p.getCurve();
        int minWidthForSize = FixedPointUtil.getCombSize(c);
        if (k.bitLength() > minWidthForSize)
        {
            throw new IllegalStateException("fixed-point comb doesn't support scalars larger than the curve order");
        }

        FixedPointPreCompInfo info = FixedPointUtil.precompute(p);
        ECLookupTable lookupTable = info.getLookupTable();
        int width = info.getWidth();

        // Columns needed, rounded up: a comb size of 256 with width 5 gives (256 + 4) / 5 = 52.
        int combSize = ((minWidthForSize + width - 1) / width);
        ECPoint R = c.getInfinity();

        int fullComb = combSize * width;
        int[] kInt = Nat.fromBigInteger(fullComb, k);
        int top = (combSize * width) - 1;
        for (int i = 0; i < combSize; ++i)
        {
            int secretIndex = 0;
            for (int j = top - i; j >= 0; j -= combSize)
            {
                // The higher bits of secretBit cancel against the XOR with secretBit >>> 1 before
                // the shift, so each step is index = (index << 1) ^ (bit j), with no branch on the
                // bit.
                int secretBit = kInt[j >>> 5] >>> (j & 0x1F);
                secretIndex = (secretIndex ^ (secretBit >>> 1)) << 1;
                secretIndex ^= secretBit;
            }

            R = R.twicePlus(lookupTable.lookup(secretIndex));
        }

        return R.add(info.getOffset());
    }
}
