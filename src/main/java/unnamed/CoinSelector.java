/*
 * A strategy that picks which candidate transaction outputs to spend to reach a target amount,
 * returning a CoinSelection.
 */
package unnamed;

import java.util.List;

import org.bitcoinj.core.Coin;
import org.bitcoinj.core.TransactionOutput;

/**
 * 硬币选择器：从提供的候选交易输出中选出要花费的输出。
 */
public interface CoinSelector {

    CoinSelection select(Coin target, List<TransactionOutput> candidates);
}
