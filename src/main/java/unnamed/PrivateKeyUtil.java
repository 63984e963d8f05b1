package unnamed;

import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionDecoder;

/**
 * The unsigned Ethereum transaction handed to a cold wallet, as hex of its RLP.
 */
public final class PrivateKeyUtil {

    private PrivateKeyUtil() {
    }

    public static RawTransaction decode(String hexTransaction) {
        // Turns the hex of the RLP encoding back into the transaction's fields.
        return TransactionDecoder.decode(hexTransaction);
    }
}
