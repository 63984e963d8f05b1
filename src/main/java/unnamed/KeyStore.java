package unnamed;

import android.content.Context;

/**
 * Which wallet is the current one, by wallet key (the wallet service's view of
 * CurrentWalletHolder): getCurrentKey, and deleteKey to make a wallet the current one.
 */
public class KeyStore extends CurrentWalletHolder {
    /**
     * Adds nothing to CurrentWalletHolder; all state is kept by the superclass.
     */
    public KeyStore(Context context) {
        super(context);
    }
}
