package unnamed;

import com.dapp.wallet.Transaction;

/**
 * A page asks to sign an Ethereum transaction.
 */
public interface TransactionSignCallback {
    /**
     * Returns nothing, so any result must reach the page some other way.
     */
    void onSignTransaction(Transaction request);
}
