package unnamed;

import com.dapp.wallet.Message;
import com.dapp.wallet.TypedData;

/**
 * A page asks to sign typed data.
 */
public interface TypedDataCallback {
    /**
     * The request's payload is an array of TypedData entries.
     */
    void onSignTypedMessage(Message<TypedData[]> request);
}
