package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field to a plain decimal number: digits and at most one point, no leading point, and at
 * most nine digits after the point (a gas price in Gwei down to Wei).
 */
public class DecimalInputFilter implements InputFilter {

    public static final int MAX_DECIMALS = 9;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Judges the whole text as it would be after the edit, so pastes and edits inside the text
        // are checked too.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            // null accepts the edit as typed; emptying the field is always allowed.
            return null;
        }
        int point = result.indexOf('.');
        if (point == 0 || (point >= 0 && result.indexOf('.', point + 1) >= 0)) {
            // Returning "" drops the inserted text, so the insertion is rejected.
            return "";
        }
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c != '.' && (c < '0' || c > '9')) {
                return "";
            }
        }
        // Digits after the point: for "1.1234567890", 12 - 1 - 1 = 10, more than 9, so the edit is
        // rejected.
        if (point >= 0 && result.length() - point - 1 > MAX_DECIMALS) {
            return "";
        }
        return null;
    }
}
