/*
 * Wraps 8 bytes from one shared SecureRandom as a value object. The array is copied on
 * construction, equality and hashing go by content, and toString prints the bytes as lowercase
 * hex.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Random 8-byte id that tells one transfer event from another.
 */
public final class EventToken {
    public static final SecureRandom RANDOM = new SecureRandom();

    public final byte[] bytes;

    public EventToken(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static EventToken generate() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return new EventToken(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventToken && Arrays.equals(bytes, ((EventToken) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending; the bytes {0x0a, -1}
            // print as "0aff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
