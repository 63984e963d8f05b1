package unnamed;

import com.dapp.wallet.Message;

/**
 * A TRON page asks to sign a transaction or a message.
 */
public interface LedgerCallback {
    void onSignRequest(Message<String> request);
}
