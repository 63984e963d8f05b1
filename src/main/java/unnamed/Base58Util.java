package unnamed;

import org.bitcoinj.core.Base58;

/**
 * Base58 in the Bitcoin alphabet.
 */
public final class Base58Util {

    private Base58Util() {
    }

    public static String encode(byte[] data) {
        // Leading zero bytes become leading '1' characters; no checksum is added.
        return Base58.encode(data);
    }
}
