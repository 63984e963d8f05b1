package unnamed;

import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Bytes;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an outside secp256k1 signature (from a hardware wallet or a cold signer) into an unsigned
 * RLP transaction. An EIP-155 transaction ends with chainId, 0, 0; those three are replaced by
 * v, r, s, while a legacy transaction gets v, r, s appended. QuarkChain's transactions take the
 * same form with their extra fields before them.
 */
public final class Secp256k1Signer {

    private Secp256k1Signer() {
    }

    public static byte[] encode(byte[] unsignedTx, Sign.SignatureData signature) {
        RlpList decoded = RlpDecoder.decode(unsignedTx);
        // The unsigned transaction is one RLP list. Its items are copied so the tail can be cut
        // off.
        List<RlpType> fields = new ArrayList<>(((RlpList) decoded.getValues().get(0)).getValues());
        if (isEip155Tail(fields)) {
            fields = fields.subList(0, fields.size() - 3);
        }
        List<RlpType> signed = new ArrayList<>(fields);
        // Leading zero bytes are dropped so each value is a minimal RLP integer, e.g. v bytes
        // {0x00, 0x1b} go in as 0x1b.
        signed.add(RlpString.create(Bytes.trimLeadingZeroes(signature.getV())));
        signed.add(RlpString.create(Bytes.trimLeadingZeroes(signature.getR())));
        signed.add(RlpString.create(Bytes.trimLeadingZeroes(signature.getS())));
        return RlpEncoder.encode(new RlpList(signed));
    }

    public static byte[] sign(byte[] unsignedTx, Sign.SignatureData signature) {
        return encode(unsignedTx, signature);
    }

    private static boolean isEip155Tail(List<RlpType> fields) {
        // Nine items or more with the last two empty is read as the chainId, 0, 0 tail, since RLP
        // encodes 0 as an empty string. Shorter lists always get v, r, s appended.
        if (fields.size() < 9) {
            return false;
        }
        RlpType r = fields.get(fields.size() - 2);
        RlpType s = fields.get(fields.size() - 1);
        return r instanceof RlpString && s instanceof RlpString
                && ((RlpString) r).getBytes().length == 0 && ((RlpString) s).getBytes().length == 0;
    }
}
