package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses times in milliseconds with date patterns.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Formats a time in milliseconds with the pattern in the default time zone.
     */
    public static String format(long ms, String pattern) {
        // A new SimpleDateFormat per call, as the class is not thread-safe; month names follow the
        // user's locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Parses a date text (English month and day names, as RSS feeds write them) to milliseconds;
     * returns 0 when the text is empty or does not match the pattern.
     */
    public static long parseDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            // trim lets padded feed text parse. parse reads from the start and ignores text after
            // a match.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
