package unnamed;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

/**
 * ABI call data of the token contract calls the wallet makes.
 */
public class DataEncoder {

    private DataEncoder() {
    }

    /**
     * transfer(address,uint256) to a 0x-prefixed address.
     */
    public static byte[] encodeTransfer(String to, BigInteger value) {
        Function function = new Function("transfer",
                Arrays.asList(new Address(to), new Uint256(value)),
                Collections.emptyList());
        // FunctionEncoder gives 0x-prefixed hex: a 4-byte selector, then one 32-byte word per
        // argument, so transfer data is 4 + 32 + 32 = 68 bytes.
        return Numeric.hexStringToByteArray(FunctionEncoder.encode(function));
    }

    /**
     * transfer(address,uint256) to an address given as bytes; a QuarkChain address (20 bytes and
     * a 4-byte shard key) is sent as its first 20 bytes.
     */
    public static byte[] encodeTransfer(byte[] to, BigInteger value) {
        // Only the leading 20 bytes name the account, so a 24-byte QuarkChain address loses its
        // shard key here.
        byte[] address = to.length > 20 ? Arrays.copyOfRange(to, 0, 20) : to;
        return encodeTransfer(Numeric.toHexString(address), value);
    }

    /**
     * buy(), which takes the value sent with the call.
     */
    public static byte[] encodeBuy() {
        Function function = new Function("buy", Collections.emptyList(), Collections.emptyList());
        // With no arguments the call data is only the 4-byte selector.
        return Numeric.hexStringToByteArray(FunctionEncoder.encode(function));
    }
}
