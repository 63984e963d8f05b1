package unnamed;

import android.text.TextUtils;

import org.web3j.utils.Numeric;

import java.math.BigInteger;

/**
 * Hex helpers. Quantities and byte strings that go to JSON-RPC carry the "0x" prefix; bytesToHex,
 * encode and toLowerHex give bare hex. Hex input is read with or without the prefix.
 */
public final class HexUtils {

    /**
     * Null gives ""; surrounding blanks and one leading 0x or 0X are removed.
     */
    public static String strip(String hex) {
        if (hex == null) {
            return "";
        }
        String s = hex.trim();
        return s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s;
    }

    public static BigInteger toBigInteger(String hex) {
        String s = strip(hex);
        // "" and a bare "0x" read as zero; a non-hex digit throws NumberFormatException.
        return s.isEmpty() ? BigInteger.ZERO : new BigInteger(s, 16);
    }

    /** "0x"-prefixed text is read as hex, anything else as decimal. */
    public static BigInteger parseBigInteger(String value) {
        if (TextUtils.isEmpty(value)) {
            return BigInteger.ZERO;
        }
        String s = value.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return toBigInteger(s);
        }
        // The decimal parse throws NumberFormatException on anything but digits and a sign.
        return new BigInteger(s);
    }

    public static String toHexString(BigInteger value) {
        // No leading zeros: 255 gives "0xff", 0 gives "0x0".
        return "0x" + value.toString(16);
    }

    public static String toHexString(byte[] bytes) {
        return Numeric.toHexString(bytes);
    }

    public static String toQuantityHex(BigInteger value) {
        // JSON-RPC quantity form, without leading zeros: 16 gives "0x10".
        return Numeric.encodeQuantity(value);
    }

    public static String toPrefixedHex(byte[] bytes) {
        return Numeric.toHexString(bytes);
    }

    public static String toDecimalString(BigInteger value) {
        return value.toString(10);
    }

    public static String bytesToHex(byte[] bytes) {
        return Numeric.toHexStringNoPrefix(bytes);
    }

    public static String encode(byte[] bytes) {
        return Numeric.toHexStringNoPrefix(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        String s = strip(hex);
        // Odd length gets a leading zero so every byte has two digits: "abc" becomes "0abc", the
        // bytes 0x0a 0xbc.
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        return Numeric.hexStringToByteArray(s);
    }

    /** Throws NumberFormatException when the text is not hex. */
    public static byte[] parseHexBytes(String hex) {
        String s = strip(hex);
        // Empty input counts as not hex here, while hexToBytes turns it into an empty array.
        if (s.isEmpty() || !s.matches("[0-9a-fA-F]+")) {
            throw new NumberFormatException("not hex: " + hex);
        }
        return hexToBytes(s);
    }

    public static String toLowerHex(String hex) {
        return strip(hex).toLowerCase();
    }

    /** Bare hex, left-padded with zeros to width digits. */
    public static String toPaddedHex(BigInteger value, int width) {
        // width counts hex digits: value 1 with width 8 gives "00000001".
        return Numeric.toHexStringNoPrefixZeroPadded(value, width);
    }

    public static String formatHash(String hash) {
        // Always lower case with exactly one "0x", whether or not the input had one.
        return Numeric.prependHexPrefix(strip(hash).toLowerCase());
    }

    public static byte[] reverseBytes(byte[] bytes) {
        // The result is a new array; the input is not changed.
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    /** Seconds are turned into milliseconds; values already in milliseconds stay. */
    public static long toTime(BigInteger value) {
        long v = value.longValue();
        // Values below 100000000000 are taken as seconds: 1500000000 becomes 1500000000000 ms.
        // Values at or above that are taken as milliseconds.
        return v < 100000000000L ? v * 1000L : v;
    }

    /**
     * The QuarkChain form of an address, "0x" plus lower-case hex: a full QuarkChain address
     * keeps its full shard key; a 20-byte address gets the default one, chain 0 with the first two
     * bytes of the recipient as shard key.
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }
        String hex = strip(address).toLowerCase();
        // A bare 40-digit recipient gets "0000" plus its own first four digits: "abcd…" ends in
        // "0000abcd". Other lengths pass through unchanged.
        if (hex.length() == 40) {
            hex = hex + "0000" + hex.substring(0, 4);
        }
        return "0x" + hex;
    }

    /**
     * QuarkChain address of the given chain and shard: the 20-byte recipient followed by the full
     * shard key, chain in the high two bytes and shard in the low two.
     */
    public static String storageKey(String address, int chain, int shard) {
        String recipient = strip(address);
        // Any shard key already on the address is dropped, so only the 40-digit recipient stays.
        if (recipient.length() > 40) {
            recipient = recipient.substring(0, 40);
        }
        // Chain 1 with shard 2 gives 0x00010002, written as "00010002". The shard is cut to 16
        // bits.
        BigInteger fullShardKey = BigInteger.valueOf(((long) chain << 16) | (shard & 0xffff));
        return "0x" + recipient.toLowerCase() + toPaddedHex(fullShardKey, 8);
    }

    public static String toShardAddress(String address, String chain, String shard) {
        // chain and shard are hex text, with or without "0x"; "" reads as 0.
        return storageKey(address, toBigInteger(chain).intValue(), toBigInteger(shard).intValue());
    }

}
