package unnamed;

/**
 * Tells whether a string holds only printable ASCII characters.
 */
public final class AsciiValidator {

    public static boolean isAscii(String s) {
        // Null is rejected, but an empty string passes; the range is space to '~', so tabs and
        // newlines fail.
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }
}
