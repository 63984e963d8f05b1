/*
 * Computes SHA-256 digests of byte arrays, getting a fresh MessageDigest through Privileged.run
 * for each call.
 */
package unnamed;

import java.security.MessageDigest;

public final class Sha256 {
    public static MessageDigest newDigest() {
        return Privileged.run(new Privileged.Action<MessageDigest>() {
            @Override
            public MessageDigest run() throws Exception {
                return MessageDigest.getInstance("SHA-256");
            }
        });
    }

    public static byte[] hash(byte[] input) {
        return hash(input, 0, input.length);
    }

    public static byte[] hash(byte[] input, int offset, int length) {
        // A new digest per call means concurrent hash calls share no state; the result is always
        // 32 bytes.
        MessageDigest digest = newDigest();
        digest.update(input, offset, length);
        return digest.digest();
    }
}
