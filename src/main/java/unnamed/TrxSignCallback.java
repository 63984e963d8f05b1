package unnamed;

import com.dapp.wallet.Message;

/**
 * A page asks to sign a personal message (personal_sign).
 */
public interface TrxSignCallback {
    /**
     * Receives the page's request, whose payload is a single String.
     */
    void onSignPersonalMessage(Message<String> request);
}
