package unnamed;

import com.dapp.wallet.Message;

/**
 * A page asks to sign a message (eth_sign).
 */
public interface PersonalSignCallback {
    /**
     * Called once per request; the message arrives as a String.
     */
    void onSignMessage(Message<String> request);
}
