package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text carried in QR codes as base64 of its UTF-8 bytes.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String decode(String text) {
        // Malformed base64 throws IllegalArgumentException; invalid UTF-8 becomes replacement
        // characters.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
