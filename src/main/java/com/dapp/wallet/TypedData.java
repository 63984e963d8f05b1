package com.dapp.wallet;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.web3j.utils.Numeric;

/**
 * One entry of a legacy eth_signTypedData request: a Solidity type, a name and a value.
 */
public class TypedData {
    public String type;
    public String name;
    public Object value;

    public TypedData() {
    }

    public TypedData(String type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * The value packed as Solidity's abi.encodePacked does: strings as UTF-8, bytes as given,
     * address as 20 bytes, bool as one byte, uintN/intN as N/8 big-endian bytes.
     */
    public static byte[] packed(String type, Object value) {
        // The value is turned into text first, so JSON numbers, booleans and strings share one
        // parse.
        String text = String.valueOf(value);
        if ("string".equals(type)) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        if ("address".equals(type)) {
            // The address is read as a hex number and left-padded to 20 bytes.
            return Numeric.toBytesPadded(Numeric.toBigInt(text), 20);
        }
        if ("bool".equals(type)) {
            // Only "true" (any case) or "1" gives 1; everything else gives 0.
            return new byte[]{(byte) (Boolean.parseBoolean(text) || "1".equals(text) ? 1 : 0)};
        }
        if (type.startsWith("bytes")) {
            byte[] raw = Numeric.hexStringToByteArray(text);
            if (type.length() > 5) {
                // bytesN gives N bytes, with the raw bytes at the front: bytes4 with 0x0102 gives
                // 01 02 00 00; longer input is cut.
                byte[] fixed = new byte[Integer.parseInt(type.substring(5))];
                System.arraycopy(raw, 0, fixed, 0, Math.min(raw.length, fixed.length));
                return fixed;
            }
            return raw;
        }
        if (type.startsWith("uint") || type.startsWith("int")) {
            String bits = type.substring(type.indexOf("int") + 3);
            // "uint256" leaves "256", giving 32 bytes; a bare "uint" or "int" also gives 32.
            int size = bits.isEmpty() ? 32 : Integer.parseInt(bits) / 8;
            // Only a lowercase "0x" prefix is read as hex.
            BigInteger n = text.startsWith("0x") ? Numeric.toBigInt(text) : new BigInteger(text);
            if (n.signum() < 0) {
                // Negatives become two's complement by adding 2^(8·size): int8 -1 gives 255, which
                // is 0xff.
                n = n.add(BigInteger.ONE.shiftLeft(size * 8));
            }
            return Numeric.toBytesPadded(n, size);
        }
        throw new IllegalArgumentException("unsupported type " + type);
    }
}
