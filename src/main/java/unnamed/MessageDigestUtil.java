package unnamed;

import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpType;

import java.util.List;

/**
 * The unsigned QuarkChain transaction handed to a cold wallet: hex of the RLP list of its fields
 * (nonce, gas price, gas limit, to, value, data, network id, full shard keys, token ids).
 */
public final class MessageDigestUtil {

    private MessageDigestUtil() {
    }

    public static List<RlpType> decode(String hexTransaction) {
        RlpList outer = RlpDecoder.decode(HexUtils.hexToBytes(HexUtils.strip(hexTransaction)));
        return ((RlpList) outer.getValues().get(0)).getValues();
    }
}
