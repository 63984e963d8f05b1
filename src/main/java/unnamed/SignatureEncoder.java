/*
 * Builds a signed QuarkChain transaction: it copies the unsigned fields, appends version, v, r and
 * s, and RLP-encodes the list, leaving the caller's list unchanged.
 */
package unnamed;

import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed QuarkChain transaction: the unsigned fields, then version, v, r and s, as RLP.
 */
public final class SignatureEncoder {

    private SignatureEncoder() {
    }

    public static byte[] encode(List<RlpType> unsignedFields, BigInteger version, Sign.SignatureData signature) {
        List<RlpType> fields = new ArrayList<>(unsignedFields);
        fields.add(RlpString.create(version));
        // v, r and s are read as unsigned, so a first byte of 0x80 or more never makes them
        // negative; e.g. a v byte of 27 stays 27.
        fields.add(RlpString.create(new BigInteger(1, signature.getV())));
        fields.add(RlpString.create(new BigInteger(1, signature.getR())));
        fields.add(RlpString.create(new BigInteger(1, signature.getS())));
        return RlpEncoder.encode(new RlpList(fields));
    }
}
