package unnamed;

import org.bitcoinj.core.TransactionOutput;

/**
 * Outcome of SegWitAddressUtil.buildTransaction: the utxo selection and the change output, which
 * stays null when no change is paid back.
 */
public class TxBuildResult {
    public CoinSelection selection;
    /**
     * Callers must handle null here before adding it to a transaction.
     */
    public TransactionOutput changeOutput;
}
