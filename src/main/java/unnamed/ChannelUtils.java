/*
 * Answers what the screens may show from three sources: the CHANNEL meta-data in the manifest (or
 * a system property), the stored network id and the chosen or system language. It also turns
 * numeric text into display strings. Number text first goes through parse, which maps empty or
 * unparsable input to zero, then through plain, price or withUnits for rounding and unit suffixes.
 * The fiat helpers multiply an amount by the price AppPrefs stores for the current currency. Two
 * static timestamps, guarded by the class lock, debounce clicks and signing requests.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * What the release channel, the language and the network allow, and the number and fiat texts the
 * screens show.
 */
public final class ChannelUtils {

    private static final String CHANNEL_META = "CHANNEL";
    private static final String CHANNEL_GOOGLE = "google";
    private static final String CHANNEL_MAINLAND = "cn";
    /**
     * One hour in milliseconds; isExpired treats any timestamp older than this as stale.
     */
    private static final long CACHE_MILLIS = 60 * 60 * 1000L;
    /**
     * Half a second, the default window for both click and signing-request debouncing.
     */
    private static final long CLICK_INTERVAL = 500L;

    /**
     * Last accepted click on the elapsedRealtime clock, read and written only inside the
     * synchronized isFastClick.
     */
    private static long lastClickTime;
    /**
     * Kept apart from lastClickTime, so an accepted click does not make a signing request that
     * follows it look repeated.
     */
    private static long lastRequestTime;

    private ChannelUtils() {
    }

    // channel

    public static String getChannel(Context context) {
        // A missing package or any runtime error while reading meta-data falls through to the
        // system property instead of propagating.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(CHANNEL_META) != null) {
                // String.valueOf is used because a meta-data value that looks numeric comes back
                // from the Bundle as a number, not a String.
                return String.valueOf(meta.get(CHANNEL_META));
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
        // With no CHANNEL entry the qpocket.channel property decides, or "official" when that is
        // unset; "official" matches neither the Google nor the mainland check.
        return System.getProperty("qpocket.channel", "official");
    }

    public static boolean isGooglePlay(Context context) {
        return CHANNEL_GOOGLE.equals(getChannel(context));
    }

    public static boolean isMainlandChannel(Context context) {
        return CHANNEL_MAINLAND.equals(getChannel(context));
    }

    /**
     * Both the restriction check and the share check below depend only on the Google Play channel:
     * a Play build is restricted and has sharing turned off.
     */
    public static boolean isRestrictedChannel(Context context) {
        return isGooglePlay(context);
    }

    public static boolean isShareEnabled(Context context) {
        return !isGooglePlay(context);
    }

    public static boolean isLedgerUnavailable() {
        // Ledger needs API level 23 (Android M) or later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    // network

    public static boolean isMainnet(Context context) {
        // Only network id 1 counts as mainnet; every other stored id is a test network.
        return AppPrefs.getNetworkId(context) == 1;
    }

    /**
     * A QuarkChain address (20 bytes and a 4-byte full shard key) while a test network is chosen:
     * its tokens have no market price.
     */
    public static boolean isChannelAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Example: "0x" followed by 48 hex digits (20 address bytes and 4 shard-key bytes, two
        // digits each) leaves 48 characters after the prefix, so the result is true when
        // AppConfig.networkId is not 1. A 40-digit address gives false.
        String hex = address.startsWith("0x") || address.startsWith("0X") ? address.substring(2) : address;
        return hex.length() == 48 && AppConfig.networkId.intValue() != 1;
    }

    public static boolean isInvalidAddress(String address) {
        // Empty text and a QuarkChain address on a test network both count as invalid here.
        return TextUtils.isEmpty(address) || isChannelAddress(address);
    }

    // No certificate error passes without the user's choice, not even for the app's own server.
    public static boolean isAllowedSslError(SslError error) {
        return false;
    }

    // language and region

    private static Locale locale(Context context) {
        // A stored language other than empty or "auto" wins; for example "ko" gives a Korean
        // locale with no country.
        String language = AppPrefs.getLanguage(context);
        if (!TextUtils.isEmpty(language) && !"auto".equals(language)) {
            return new Locale(language);
        }
        Configuration configuration = context.getResources().getConfiguration();
        // From Android N the configuration holds a locale list whose first entry is the user's top
        // language; older versions, or an empty list, fall back to the JVM default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return Locale.getDefault();
    }

    public static boolean isChinese(Context context) {
        // Only the language part is compared, so zh-CN and zh-TW both count as Chinese.
        return "zh".equalsIgnoreCase(locale(context).getLanguage());
    }

    public static boolean isKorean(Context context) {
        return "ko".equalsIgnoreCase(locale(context).getLanguage());
    }

    public static boolean isChinaRegion(Context context) {
        // The region comes from the stored country code, not from the locale, so language and
        // region can differ.
        return "CN".equalsIgnoreCase(AppPrefs.getCountryCode(context));
    }

    public static boolean isDarkMode(Context context) {
        // The mask keeps only the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not
        // dark.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    // what the screens show for the language

    public static boolean isFlashTabEnabled(Context context) {
        // The flash tab and both news options appear only for Chinese; the two layout flags below
        // are the exact inverse.
        return isChinese(context);
    }

    public static boolean supportsMoreNews(Context context) {
        return isChinese(context);
    }

    public static boolean isCloudNewsEnabled(Context context) {
        return isChinese(context);
    }

    public static boolean isWideTabLayout(Context context) {
        return !isChinese(context);
    }

    public static boolean useScrollableTabs(Context context) {
        return !isChinese(context);
    }

    // timing

    public static boolean isExpired(long time) {
        // Example: a time 61 minutes ago gives 3,660,000 ms, which is above 3,600,000, so the
        // result is true. A future time gives a negative difference and false.
        return System.currentTimeMillis() - time > CACHE_MILLIS;
    }

    public static synchronized boolean isFastClick(long interval) {
        // elapsedRealtime does not move when the wall clock is changed, so a clock change cannot
        // alter the result.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < interval;
        // Only an accepted click moves the timestamp, so rapid taps stay blocked until interval
        // has passed since the last accepted click, not since the last tap.
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static boolean isFastClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    /**
     * Whether a signing request came in less than the click interval ago, so this one repeats it.
     */
    public static synchronized boolean isProcessing() {
        long now = SystemClock.elapsedRealtime();
        // Example: with requests at 0 ms and 300 ms, the second returns true and leaves
        // lastRequestTime at 0, so a third request at 600 ms is accepted.
        boolean repeated = now - lastRequestTime < CLICK_INTERVAL;
        if (!repeated) {
            lastRequestTime = now;
        }
        return repeated;
    }

    // numbers

    private static BigDecimal parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            // Commas are dropped before parsing, so "1,234.5" becomes 1234.5; any other malformed
            // text gives zero rather than an exception.
            return new BigDecimal(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String plain(BigDecimal value, int scale) {
        // Rounds half up and then strips trailing zeros: 1.50000 at scale 6 becomes "1.5". A zero
        // result is returned as "0" whatever its scale.
        BigDecimal v = value.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
        if (v.signum() == 0) {
            return "0";
        }
        return v.toPlainString();
    }

    private static String price(BigDecimal value) {
        // Values of 1 or more keep exactly two decimals, so 12.3 becomes "12.30". Smaller values
        // keep up to six decimals without trailing zeros, so 0.0001234567 becomes "0.000123".
        if (value.abs().compareTo(BigDecimal.ONE) >= 0) {
            return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        return plain(value, 6);
    }

    private static String withUnits(Context context, BigDecimal value) {
        BigDecimal abs = value.abs();
        // Chinese uses units of 10^8 and 10^4, other languages B, M and K for 10^9, 10^6 and 10^3.
        // Example: 123456789 gives "1.23亿" in Chinese and "123.46M" otherwise.
        if (isChinese(context)) {
            BigDecimal yi = new BigDecimal("100000000");
            BigDecimal wan = new BigDecimal("10000");
            if (abs.compareTo(yi) >= 0) {
                return plain(value.divide(yi, 2, RoundingMode.HALF_UP), 2) + "亿";
            }
            if (abs.compareTo(wan) >= 0) {
                return plain(value.divide(wan, 2, RoundingMode.HALF_UP), 2) + "万";
            }
            return plain(value, 2);
        }
        BigDecimal b = new BigDecimal("1000000000");
        BigDecimal m = new BigDecimal("1000000");
        BigDecimal k = new BigDecimal("1000");
        if (abs.compareTo(b) >= 0) {
            return plain(value.divide(b, 2, RoundingMode.HALF_UP), 2) + "B";
        }
        if (abs.compareTo(m) >= 0) {
            return plain(value.divide(m, 2, RoundingMode.HALF_UP), 2) + "M";
        }
        if (abs.compareTo(k) >= 0) {
            return plain(value.divide(k, 2, RoundingMode.HALF_UP), 2) + "K";
        }
        // The unit choice looks at the value before rounding, so 999.999 becomes "1000" with no K.
        return plain(value, 2);
    }

    public static String formatPrice(float value) {
        // Float.toString keeps the short decimal form, so 0.1f becomes 0.1 instead of the float's
        // exact binary value.
        return price(new BigDecimal(Float.toString(value)));
    }

    public static String formatPrice(Context context, String value) {
        return getCurrencySymbol(AppPrefs.getCurrency(context)) + price(parse(value));
    }

    public static String formatPercent(String value) {
        // Percent text always gets two fixed decimals and no % sign; unparsable text shows "0.00".
        return parse(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(Context context, String value) {
        return getCurrencySymbol(AppPrefs.getCurrency(context)) + withUnits(context, parse(value));
    }

    public static String formatNumber(Context context, String value) {
        return withUnits(context, parse(value));
    }

    public static String formatSupply(Context context, String value) {
        return withUnits(context, parse(value));
    }

    public static String formatFee(float fee) {
        // Fees keep up to eight decimals with trailing zeros removed.
        return plain(new BigDecimal(Float.toString(fee)), 8);
    }

    // fiat values from the stored coin prices

    public static String getCurrencySymbol(String currency) {
        if (currency == null) {
            return "$";
        }
        // The root locale keeps the lower-casing independent of the device language, such as
        // Turkish dotted i.
        switch (currency.toLowerCase(Locale.ROOT)) {
            case "usd":
                return "$";
            case "cny":
            case "jpy":
                return "¥";
            case "krw":
                return "₩";
            case "eur":
                return "€";
            case "gbp":
                return "£";
            default:
                // An unknown code shows as the upper-case code followed by a space; for example
                // "chf" gives "CHF ".
                return currency.toUpperCase(Locale.ROOT) + " ";
        }
    }

    private static BigDecimal fiat(Context context, String symbol, String amount) {
        // The stored price is a double and goes through Double.toString, for the same reason as
        // Float.toString above.
        double price = AppPrefs.getCoinPrice(context, symbol, AppPrefs.getCurrency(context));
        return parse(amount).multiply(new BigDecimal(Double.toString(price)));
    }

    public static String formatFiatValue(Context context, String symbol, String amount) {
        // Example: amount "2" with a stored price of 1.5 in usd gives a fiat value of 3.0, which
        // price() turns into "3.00", so the result is "≈ $3.00".
        return "≈ " + getCurrencySymbol(AppPrefs.getCurrency(context)) + price(fiat(context, symbol, amount));
    }

    /**
     * This method and the four below it all return formatFiatValue's text for the given symbol and
     * amount.
     */
    public static String toFiatText(Context context, String address, String symbol, String amount) {
        return formatFiatValue(context, symbol, amount);
    }

    public static String formatAmountFiat(Context context, String address, String symbol, String amount) {
        return formatFiatValue(context, symbol, amount);
    }

    public static String formatBtcFiat(Context context, String symbol, String amount) {
        return formatFiatValue(context, symbol, amount);
    }

    public static String formatEthFiat(Context context, String symbol, String amount) {
        return formatFiatValue(context, symbol, amount);
    }

    public static String formatTokenFiat(Context context, String symbol, String amount) {
        return formatFiatValue(context, symbol, amount);
    }

    /**
     * The extra data sent with a signed-transaction event: the amount and its fiat value.
     */
    public static String buildSignMeta(Context context, boolean ledger, String symbol, String amount) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("ledger", ledger);
            meta.put("symbol", symbol);
            meta.put("amount", amount);
            meta.put("currency", AppPrefs.getCurrency(context));
            // The fiat field goes through the same calculation and rounding as formatFiatValue,
            // but without the currency symbol.
            meta.put("fiat", price(fiat(context, symbol, amount)));
        } catch (JSONException ignored) {
        }
        // If a put fails, the object keeps the keys put before it.
        return meta.toString();
    }
}
