package unnamed;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Sha256Hash;

/**
 * Base58Check: the payload (version byte and hash) followed by the first four bytes of its double
 * SHA-256, written in base58, as Bitcoin addresses and extended keys are.
 */
public final class AddressChecksum {

    private AddressChecksum() {
    }

    public static String encode(byte[] payload) {
        byte[] checksum = Sha256Hash.hashTwice(payload);
        // Example: a 21-byte payload becomes 25 bytes before base58 encoding.
        byte[] data = new byte[payload.length + 4];
        System.arraycopy(payload, 0, data, 0, payload.length);
        System.arraycopy(checksum, 0, data, payload.length, 4);
        return Base58.encode(data);
    }

    /** The payload of a Base58Check string, after checking its checksum. */
    public static byte[] decode(String encoded) {
        // Throws on a bad checksum or bad base58. The exception is an IllegalArgumentException.
        return Base58.decodeChecked(encoded);
    }
}
