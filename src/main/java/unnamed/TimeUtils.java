/*
 * Turns a past millisecond timestamp into a label, using the first bucket the elapsed time fits:
 * under a minute, an hour, a day or a week.
 */
package unnamed;

import android.content.Context;

import com.selmedex.qpocket.R;

/**
 * Shows a past time relative to now: "just now", minutes, hours or days ago, then the date.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String formatTime(Context context, long ms) {
        long diff = System.currentTimeMillis() - ms;
        if (diff < 60 * 1000L) {
            return context.getString(R.string.market_time_just_now);
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division truncates, e.g. 150 000 ms ago gives 2 minutes.
            return context.getString(R.string.market_time_minutes_ago, diff / (60 * 1000L));
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return context.getString(R.string.market_time_hours_ago, diff / (60 * 60 * 1000L));
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return context.getString(R.string.market_time_days_ago, diff / (24 * 60 * 60 * 1000L));
        }
        // Seven days or more shows the date; a future timestamp gives a negative diff and falls
        // into "just now".
        return DateUtils.format(ms, "yyyy-MM-dd");
    }
}
