package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Amount text for the token screens and the DApp browser (ETH in wei, TRX in sun, BTC in satoshi,
 * tokens by their unit) and the language label sent with analytics events.
 */
public final class FeeCalculator {

    private FeeCalculator() {
    }

    public static String getCurrentLanguage(Context context) {
        return AddressFormatter.getLanguageCode(context);
    }

    public static String getCurrent(Context context) {
        // Same as getCurrentLanguage.
        return getCurrentLanguage(context);
    }

    /** A TRON transaction as a DApp hands it over: JSON with txID and raw_data. */
    public static boolean isTrxPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            // Text that is not a JSON object, a JSON array included, ends in the catch and returns
            // false.
            JSONObject json = new JSONObject(payload);
            return json.has("txID") && json.has("raw_data");
        } catch (Exception e) {
            return false;
        }
    }

    private static BigDecimal decimal(String value) {
        // Null or empty counts as zero and spaces around the number are trimmed; other non-numeric
        // text throws NumberFormatException.
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }

    /** Sun to TRX. */
    public static String formatUnits(String sun) {
        return formatAmount(sun, UnitConverter.Unit.SUN);
    }

    public static String formatAmount(String amount, UnitConverter.Unit unit) {
        // Scale equals the unit's decimals, so all fractional digits of the unit are kept; the
        // last argument is formatFixed's strip flag, always true here.
        return AddressFormatter.scaleDown(decimal(amount), unit.decimals, unit.decimals, true);
    }

    public static String formatFixed(String amount, UnitConverter.Unit unit, int scale, boolean strip) {
        // Caller chooses how many digits to keep and whether to strip.
        return AddressFormatter.scaleDown(decimal(amount), unit.decimals, scale, strip);
    }

    /** A wei amount (decimal digits) in ether. */
    public static String toHexAmount(String wei, boolean strip) {
        return AddressFormatter.weiToEther(wei, strip);
    }

    public static String formatTokenBalance(String hexBalance, UnitConverter.Unit unit) {
        return AddressFormatter.formatTokenBalance(hexBalance, unit);
    }

    public static String formatEthBalance(String hexBalance) {
        return AddressFormatter.formatEthBalance(hexBalance);
    }

    public static String formatTrxBalance(String hexBalance) {
        return AddressFormatter.formatTrxBalance(hexBalance);
    }

    public static String formatBtcBalance(String hexBalance) {
        return AddressFormatter.formatBtcAmount(hexBalance);
    }
}
