/*
 * Maps a password to a strength level from its length and the number of character kinds it uses.
 */
package unnamed;

import com.brilefen.wallet.view.PasswordLevelView;

/**
 * Rates a password by length and by how many kinds of characters it mixes (lower case, upper
 * case, digits, others).
 */
public final class PasswordLevelChecker {

    private PasswordLevelChecker() {
    }

    /**
     * Null, or fewer than 8 characters, is DANGER whatever it contains. For example, "password"
     * has one kind and is LOW; "Password12" has three kinds and 10 characters and is MID;
     * "Password12!" has four kinds and is STRONG.
     */
    public static PasswordLevelView.Level check(String password) {
        if (password == null || password.length() < 8) {
            return PasswordLevelView.Level.DANGER;
        }
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                // Anything that is not lower case, upper case or a digit counts as other,
                // including spaces and letters without case.
                other = true;
            }
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (kinds <= 1) {
            return PasswordLevelView.Level.LOW;
        }
        if (kinds == 2) {
            return password.length() >= 12 ? PasswordLevelView.Level.MID : PasswordLevelView.Level.LOW;
        }
        if (kinds == 3) {
            return password.length() >= 12 ? PasswordLevelView.Level.STRONG : PasswordLevelView.Level.MID;
        }
        return PasswordLevelView.Level.STRONG;
    }
}
