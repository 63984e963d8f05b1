package unnamed;

import org.bitcoinj.core.Base58;

import com.dapp.wallet.TrxTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

/**
 * TRON address checks and decoding. A TRON address is base58check of 21 bytes: the prefix 0x41
 * and a 20-byte account id; written out it starts with T and is 34 characters long.
 */
public class AddressFormatValidator {

    public static final byte TRON_PREFIX = 0x41;

    /**
     * Gives null for null, non-base58check, wrong length or wrong prefix. The bytes returned
     * include the 0x41 prefix.
     */
    public static byte[] decodeTrxAddress(String address) {
        if (address == null) {
            return null;
        }
        try {
            // Trimmed so pasted whitespace is accepted.
            byte[] bytes = Base58.decodeChecked(address.trim());
            if (bytes.length == 21 && bytes[0] == TRON_PREFIX) {
                return bytes;
            }
        } catch (IllegalArgumentException ignored) {
            // not base58check
        }
        return null;
    }

    public static byte[] toBytes(String address) {
        return decodeTrxAddress(address);
    }

    public static boolean isValidTronAddress(String address) {
        // The length and T checks run on the trimmed text, matching what decodeTrxAddress decodes.
        return address != null && address.trim().length() == 34 && address.trim().startsWith("T")
                && decodeTrxAddress(address) != null;
    }

    public static boolean isValidAddress(String address) {
        return isValidTronAddress(address);
    }

    public static boolean isTronAddress(String address) {
        return isValidTronAddress(address);
    }

    public static boolean isTrxAddress(String address) {
        return isValidTronAddress(address);
    }

    /** TRX itself, as opposed to a TRC10 id or TRC20 contract. */
    public static boolean isNativeToken(String token) {
        // "_" also stands for TRX as a token id.
        return "trx".equalsIgnoreCase(token) || "_".equals(token);
    }

    /**
     * Reads what a DApp page's TRON transaction (tronWeb JSON) moves: TRX (TransferContract),
     * a TRC10 token (TransferAssetContract) or, for a contract call, a TRC20 transfer (method
     * a9059cbb) or the TRX and token sent along. Addresses are given in base58.
     */
    public static TrxTransaction parseTrxTransaction(String payload) {
        TrxTransaction transaction = new TrxTransaction();
        transaction.payload = payload;
        try {
            // Only the first contract of the transaction is read.
            JSONObject contract = new JSONObject(payload).getJSONObject("raw_data").getJSONArray("contract").getJSONObject(0);
            JSONObject value = contract.getJSONObject("parameter").getJSONObject("value");
            // Other types leave the fields unset. On a JSON error the result carries only the
            // payload.
            switch (contract.getString("type")) {
                case "TransferContract":
                    transaction.toAddress = toBase58(value.optString("to_address"));
                    // optLong gives 0 when the field is absent.
                    transaction.callValue = BigInteger.valueOf(value.optLong("amount"));
                    break;
                case "TransferAssetContract":
                    transaction.toAddress = toBase58(value.optString("to_address"));
                    transaction.tokenId = value.optString("asset_name");
                    transaction.tokenValue = BigInteger.valueOf(value.optLong("amount"));
                    break;
                case "TriggerSmartContract":
                    String contractAddress = toBase58(value.optString("contract_address"));
                    String data = value.optString("data");
                    transaction.callValue = BigInteger.valueOf(value.optLong("call_value"));
                    // A token_id means a TRC10 token is sent along with the call.
                    if (value.has("token_id")) {
                        transaction.tokenId = value.optString("token_id");
                        transaction.tokenValue = BigInteger.valueOf(value.optLong("call_token_value"));
                    }
                    // The hex data holds an 8-character selector, a 64-character address word and
                    // a 64-character amount word, 8 + 64 + 64 = 136 characters.
                    if (data.startsWith("a9059cbb") && data.length() >= 136) {
                        transaction.contractAddress = contractAddress;
                        // The address word is zero-padded on the left. Characters 32 to 72 are its
                        // last 20 bytes, and the "41" prefix lets toBase58 accept them.
                        transaction.toAddress = toBase58("41" + data.substring(32, 72));
                        // The amount word is read as unsigned hex.
                        transaction.contractAmount = new BigInteger(data.substring(72, 136), 16);
                    } else {
                        // For other calls the recipient shown is the contract itself.
                        transaction.toAddress = contractAddress;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    /** A hex address ("41" + 20 bytes) in base58check; anything else is returned as given. */
    private static String toBase58(String address) {
        if (address == null || address.length() != 42 || !address.startsWith("41")) {
            return address;
        }
        // encodeChecked puts the version byte 0x41 in front of the 20 bytes before the checksum.
        return Base58.encodeChecked(TRON_PREFIX, HexUtils.hexToBytes(address.substring(2)));
    }

    /** The TRON account of the address (21 bytes) from the node; getValue() is its balance in sun. */
    public Telemetry toNumber(byte[] addressBytes, boolean visible) throws java.io.IOException {
        // Drops byte 0 and re-adds TRON_PREFIX, so addressBytes must hold at least 21 bytes.
        return new TronGridClient().fetchAccount(Base58.encodeChecked(TRON_PREFIX, java.util.Arrays.copyOfRange(addressBytes, 1, 21)));
    }
}
