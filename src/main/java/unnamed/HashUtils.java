package unnamed;

import org.web3j.crypto.Hash;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SHA-256 digests of text and bytes, and a combined hash code for several values.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The text is hashed as UTF-8 bytes, so the same text gives the same digest on every device.
     */
    public static byte[] hash(String text) {
        return Hash.sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] hash(byte[] data) {
        return Hash.sha256(data);
    }

    /**
     * Depends on order and is not a digest: the same values in the same order give the same code.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
