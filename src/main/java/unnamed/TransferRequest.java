package unnamed;

import com.brilefen.wallet.api.db.table.QWBalance;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * One QuarkChain transfer of a merge: the source balance (chain, shard, token), amount, gas and
 * nonce, the gas token chosen and, when paying gas in a native token, its refund rate and
 * reserve.
 */
public class TransferRequest {
    public QWBalance balance;
    public QWBalance selectedBalance;
    public ArrayList<QWBalance> balances = new ArrayList<>();
    /**
     * Amounts, gas and nonce start at zero rather than null, so arithmetic on a field that was
     * never set does not throw.
     */
    public BigInteger amount = BigInteger.ZERO;
    public BigInteger gasPrice = BigInteger.ZERO;
    public BigInteger defaultGasPrice = BigInteger.ZERO;
    public BigInteger gasLimit = BigInteger.ZERO;
    public BigInteger nonce = BigInteger.ZERO;
    public String tokenAddress;
    public String tokenId;
    /**
     * These three have no initializer, so they stay null until set, unlike the BigInteger fields.
     */
    public BigDecimal refundPercentage;
    public BigDecimal reserveBalance;
    public BigDecimal reserveTokenBalance;
}
