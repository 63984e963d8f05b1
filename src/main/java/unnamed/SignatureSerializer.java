package unnamed;

import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;

/**
 * The signed Ethereum transaction: RLP of its fields followed by v, r and s.
 */
public final class SignatureSerializer {

    private SignatureSerializer() {
    }

    public static byte[] encode(RawTransaction transaction, Sign.SignatureData signature) {
        // web3j's asRlpValues gives the transaction fields with v, r and s appended. They are then
        // wrapped in one RLP list.
        return RlpEncoder.encode(new RlpList(TransactionEncoder.asRlpValues(transaction, signature)));
    }
}
