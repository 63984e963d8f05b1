package unnamed;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * QuarkChain EVM transactions (version 0): RLP of nonce, gas price, gas limit, the 20-byte
 * recipient, value, data, network id, the two 4-byte full shard keys, gas and transfer token ids,
 * then version, v, r, s. The signing hash is keccak-256 of the list without the last four, and v
 * is 27 or 28.
 */
public final class QkcTransactionSigner {

    /**
     * The field order is the wire order; moving a field changes every signing hash and raw
     * transaction.
     */
    public static List<RlpType> unsignedFields(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit,
                                               String to, BigInteger value, byte[] data, BigInteger networkId,
                                               BigInteger fromFullShardKey, BigInteger toFullShardKey,
                                               BigInteger gasTokenId, BigInteger transferTokenId) {
        List<RlpType> fields = new ArrayList<>();
        fields.add(RlpString.create(nonce));
        fields.add(RlpString.create(gasPrice));
        fields.add(RlpString.create(gasLimit));
        String recipient = HexUtils.strip(to);
        // Only the first 20 bytes of the recipient are kept, because its shard travels in
        // toFullShardKey. An empty recipient encodes as empty bytes.
        fields.add(RlpString.create(recipient.isEmpty() ? new byte[0] : HexUtils.hexToBytes(recipient.substring(0, 40))));
        fields.add(RlpString.create(value));
        fields.add(RlpString.create(data == null ? new byte[0] : data));
        fields.add(RlpString.create(networkId));
        fields.add(RlpString.create(fourBytes(fromFullShardKey)));
        fields.add(RlpString.create(fourBytes(toFullShardKey)));
        fields.add(RlpString.create(gasTokenId));
        fields.add(RlpString.create(transferTokenId));
        return fields;
    }

    /**
     * This keeps the low 4 bytes, left-padded. 1 gives 00 00 00 01, and 0x80000000, whose
     * toByteArray has a leading 00, gives 80 00 00 00. Higher bytes are dropped.
     */
    public static byte[] fourBytes(BigInteger value) {
        byte[] out = new byte[4];
        byte[] raw = value.toByteArray();
        int n = Math.min(4, raw.length);
        System.arraycopy(raw, raw.length - n, out, 4 - n, n);
        return out;
    }

    /** The full shard key of a QuarkChain address (its last 4 bytes); 0 for a 20-byte address. */
    public static BigInteger fullShardKey(String address) {
        String hex = HexUtils.strip(address);
        // The key is hex digits 41 to 48; a shorter address gives 0.
        return hex.length() >= 48 ? new BigInteger(hex.substring(40, 48), 16) : BigInteger.ZERO;
    }

    public static byte[] signingHash(List<RlpType> unsigned) {
        return Hash.sha3(RlpEncoder.encode(new RlpList(unsigned)));
    }

    /** Signs and gives { transaction hash, raw transaction }, both "0x" hex. */
    public static String[] sign(String privateKey, List<RlpType> unsigned) {
        // false is passed because signingHash is already keccak-256, and hashing again would sign
        // a different digest.
        Sign.SignatureData sig = Sign.signMessage(signingHash(unsigned), Credentials.create(HexUtils.strip(privateKey)).getEcKeyPair(), false);
        List<RlpType> fields = new ArrayList<>(unsigned);
        // Version, v, r and s are added after the hash is taken, so they are not part of what is
        // signed.
        fields.add(RlpString.create(BigInteger.ZERO));
        // The bytes are read as unsigned, so a high first bit is not taken as a negative number.
        fields.add(RlpString.create(new BigInteger(1, sig.getV())));
        fields.add(RlpString.create(new BigInteger(1, sig.getR())));
        fields.add(RlpString.create(new BigInteger(1, sig.getS())));
        byte[] raw = RlpEncoder.encode(new RlpList(fields));
        // The transaction hash covers the whole signed encoding, signature included.
        return new String[]{HexUtils.toHexString(Hash.sha3(raw)), HexUtils.toHexString(raw)};
    }
}
