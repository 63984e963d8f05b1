package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWWallet;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * QuarkChain address and amount helpers. A QKC address is 0x, a 20-byte recipient (40 hex) and a
 * 4-byte full shard key (8 hex); the key's high 16 bits are the chain, its low bits pick the shard
 * within the chain. Balances come as hex strings from the store, typed amounts as decimals.
 */
public final class AddressFormatter {

    /**
     * Hex digits of the 20-byte recipient; addresses that are exactly this long carry no shard
     * key.
     */
    public static final int RECIPIENT_HEX = 40;
    /**
     * Recipient plus the 8 hex digits of the 4-byte shard key (40 + 8).
     */
    public static final int QKC_HEX = 48;
    /**
     * Decimals kept when amounts are shown; further digits are cut, not rounded.
     */
    public static final int DISPLAY_SCALE = 8;

    private AddressFormatter() {
    }

    // ---- addresses

    private static String body(String address) {
        // A null address reads as an empty body, so every check below fails instead of throwing.
        if (address == null) {
            return "";
        }
        String s = address.trim();
        // Trims and strips one 0x or 0X prefix; "0x" alone leaves an empty body.
        return s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s;
    }

    private static boolean isHex(String s, int length) {
        // The length test comes first, and the "+" pattern rejects an empty string, so length 0
        // never passes.
        return s.length() == length && s.matches("[0-9a-fA-F]+");
    }

    public static boolean isQkcAddress(String address) {
        // Takes the body with or without a prefix, in either case.
        return isHex(body(address), QKC_HEX);
    }

    public static boolean isValidQkcAddress(String address) {
        // Stricter than isQkcAddress: the trimmed text must start with a lower-case 0x, although
        // body would also strip 0X.
        return address != null && address.trim().startsWith("0x") && isQkcAddress(address);
    }

    /** A full QKC address (recipient and shard key). */
    public static boolean isValidAddress(String address) {
        return isValidQkcAddress(address);
    }

    /** A bare 20-byte address, as QKC token contracts are given. */
    public static boolean isValidAddressFormat(String address) {
        // Only exactly 40 hex digits; a full 48-digit QKC address fails here.
        return address != null && address.trim().startsWith("0x") && isHex(body(address), RECIPIENT_HEX);
    }

    /** A wallet or account name: 1 to 20 characters after trimming. */
    public static boolean isValid(String name) {
        // Length counts the characters of the trimmed name, so surrounding spaces do not count
        // toward the 20.
        return name != null && !TextUtils.isEmpty(name.trim()) && name.trim().length() <= 20;
    }

    /** QKC addresses carry a shard key that plain (ETH style) uses must drop. */
    public static boolean needsConversion(String address) {
        // Also true for a 48-digit body with no 0x prefix, because isQkcAddress does not require
        // one.
        return isQkcAddress(address);
    }

    /** The 20-byte recipient part of a QKC address, as 0x + 40 hex. */
    public static String convertAddress(String address) {
        // No hex check. Shorter bodies pass unchanged and null gives "0x"; a 48-digit address
        // keeps its first 40 digits.
        String b = body(address);
        if (b.length() > RECIPIENT_HEX) {
            b = b.substring(0, RECIPIENT_HEX);
        }
        return "0x" + b;
    }

    public static String normalizeAddress(String address) {
        // No length or hex check; null stays null, and an empty string becomes "0x".
        return address == null ? null : "0x" + body(address).toLowerCase(Locale.ROOT);
    }

    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        String b = body(address);
        // A body that is not all hex, including an empty one, returns the trimmed input as given,
        // prefix and all.
        return b.matches("[0-9a-fA-F]+") ? "0x" + b.toLowerCase(Locale.ROOT) : address.trim();
    }

    /** Keeps the start and end of a long address, e.g. 0x1234567...89abcdef. */
    public static String shorten(String address) {
        // A 50-character QKC address becomes 21 characters: the first 10, "...", then the last 8.
        if (address == null || address.length() <= 20) {
            return address;
        }
        return address.substring(0, 10) + "..." + address.substring(address.length() - 8);
    }

    public static String getShardKey(String address) {
        String b = body(address);
        // Bodies shorter than 48 digits, such as bare 40-digit addresses, give key 0; digits past
        // the 48th are ignored. The digits are not checked as hex.
        return b.length() >= QKC_HEX ? b.substring(RECIPIENT_HEX, QKC_HEX) : "00000000";
    }

    /** A token contract as seen from the recipient's shard: the contract's recipient, the recipient's shard key. */
    public static String appendTokenToAddress(Context context, String toAddress, String tokenId) {
        return "0x" + body(convertAddress(tokenId)) + getShardKey(toAddress);
    }

    /** Address that gathers funds: the target's recipient in the source's shard. */
    public static String getMergeAddress(Context context, String fromAddress, String toAddress) {
        return "0x" + body(convertAddress(toAddress)) + getShardKey(fromAddress);
    }

    public static BigInteger getChain(Context context, String address) {
        // Key 00010002 gives chain 1. Non-hex key digits throw NumberFormatException.
        return new BigInteger(getShardKey(address), 16).shiftRight(16);
    }

    /** Shard within the chain: the low 16 bits of the shard key modulo the chain's shard count. */
    public static BigInteger getShard(Context context, String address, BigInteger chain) {
        // Key 00010005 in a chain of 4 shards gives 5 % 4 = 1.
        int low = new BigInteger(getShardKey(address), 16).intValue() & 0xffff;
        int size = 1;
        List<String> sizes = AppPrefs.getShardSizes(context);
        // With no size list, a null chain, a chain outside the list, or a size that does not
        // parse, one shard is assumed and the result is 0.
        if (sizes != null && chain != null && chain.intValue() >= 0 && chain.intValue() < sizes.size()) {
            try {
                // Zero or negative sizes are raised to 1, so the modulo below never divides by
                // zero.
                size = Math.max(1, Integer.parseInt(sizes.get(chain.intValue()).trim()));
            } catch (NumberFormatException ignored) {
                size = 1;
            }
        }
        return BigInteger.valueOf(low % size);
    }

    /** Chain of a QuarkChain address (high 16 bits of its shard key), within chainCount chains when that is positive. */
    public static BigInteger formatAddressAtIndex(String address, BigInteger chainCount) {
        BigInteger chain = new BigInteger(getShardKey(address), 16).shiftRight(16);
        // Key 00030001 with 2 chains gives 3 mod 2 = 1; a count of zero or less returns the raw
        // chain.
        return chainCount.signum() > 0 ? chain.mod(chainCount) : chain;
    }

    /** Shard of a QuarkChain address in a chain of shardSize shards: the low 16 bits of its shard key modulo the size. */
    public static BigInteger formatAddressForValue(String address, BigInteger shardSize) {
        BigInteger low = BigInteger.valueOf(new BigInteger(getShardKey(address), 16).intValue() & 0xffff);
        // A shard size of zero or less returns the raw low 16 bits.
        return shardSize.signum() > 0 ? low.mod(shardSize) : low;
    }

    /** The current wallet's shown address, for analytics. */
    public static String getAddress(Context context) {
        QWWallet wallet = new WalletRepository2(context).findByKey(new CurrentWalletHolder(context).getCurrentKey());
        // Empty when no wallet matches the current key.
        return wallet == null ? "" : wallet.getCurrentAddress();
    }

    public static String getLanguageCode(Context context) {
        String language = AppPrefs.getLanguage(context);
        // Falls back to the device language when none is saved.
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    // ---- amounts

    private static BigInteger hex(String value) {
        String b = body(value);
        // Empty or bare "0x" counts as zero; a non-hex body throws NumberFormatException.
        return b.isEmpty() ? BigInteger.ZERO : new BigInteger(b, 16);
    }

    private static BigDecimal decimal(String value) {
        // Null or empty counts as zero; blank or non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }

    /** amount / 10^decimals with at most scale decimals, cut (not rounded), trailing zeros dropped. */
    public static String scaleDown(BigDecimal amount, int decimals, int scale, boolean strip) {
        // 1234500000000000000 with 18 decimals and scale 8 gives 1.23450000, or 1.2345 when
        // stripped. DOWN cuts toward zero for negative amounts too.
        BigDecimal v = amount.movePointLeft(decimals).setScale(scale, RoundingMode.DOWN);
        if (strip) {
            v = v.stripTrailingZeros();
            // Stripping a whole number leaves a negative scale (100 becomes 1E+2); scale 0 puts it
            // back in plain form.
            if (v.scale() < 0) {
                v = v.setScale(0);
            }
        }
        return v.toPlainString();
    }

    private static String show(BigInteger amount, int decimals) {
        return scaleDown(new BigDecimal(amount), decimals, DISPLAY_SCALE, true);
    }

    // stored (hex) balances

    public static String formatBalance(String hexBalance) {
        // 0xde0b6b3a7640000 (10^18 wei) shows as "1".
        return show(hex(hexBalance), 18);
    }

    public static String formatAmount(String hexBalance) {
        return show(hex(hexBalance), 18);
    }

    /** A decimal wei amount in ether with at most scale decimals, cut; strip drops trailing zeros. */
    public static String formatAmount(String weiDecimal, boolean strip, int scale) {
        return scaleDown(decimal(weiDecimal), 18, scale, strip);
    }

    public static String formatEthBalance(String hexBalance) {
        return show(hex(hexBalance), 18);
    }

    public static String formatEthAmount(String hexBalance) {
        return show(hex(hexBalance), 18);
    }

    public static String formatEth(String hexBalance) {
        return show(hex(hexBalance), 18);
    }

    public static String formatTrxBalance(String hexBalance) {
        return show(hex(hexBalance), UnitConverter.Unit.SUN.decimals);
    }

    public static String formatBtcAmount(String hexBalance) {
        return show(hex(hexBalance), UnitConverter.Unit.CONG.decimals);
    }

    public static String formatDefault(String hexBalance) {
        // Amounts without a stated unit are read with CONG decimals.
        return formatBtcAmount(hexBalance);
    }

    public static String formatTokenBalance(String hexBalance, UnitConverter.Unit unit) {
        return show(hex(hexBalance), unit.decimals);
    }

    /** Hex amount without 0x (BigInteger.toString(16)) in ether. */
    public static String formatEther(String hex) {
        return show(hex(hex), 18);
    }

    public static String formatUnit(String hex, UnitConverter.Unit unit) {
        return show(hex(hex), unit.decimals);
    }

    public static String formatUnit(String hex, UnitConverter.Unit unit, int scale) {
        // Cuts to the given scale instead of DISPLAY_SCALE.
        return scaleDown(new BigDecimal(hex(hex)), unit.decimals, scale, true);
    }

    // decimal amounts in the smallest unit

    public static String formatQkc(String amount) {
        return scaleDown(decimal(amount), 18, DISPLAY_SCALE, true);
    }

    public static String formatToken(String amount, UnitConverter.Unit unit) {
        return scaleDown(decimal(amount), unit.decimals, DISPLAY_SCALE, true);
    }

    /** A smallest-unit amount in a unit whose decimals were given at run time. */
    public static String formatAmount(String amount, UnitConverter.Mode mode) {
        // The scale equals the precision, so a whole smallest-unit amount loses no digits; only
        // trailing zeros go.
        return scaleDown(decimal(amount), mode.getPrecision(), mode.getPrecision(), true);
    }

    public static String fromBaseUnit(String amount, UnitConverter.Unit unit) {
        return scaleDown(decimal(amount), unit.decimals, unit.decimals, true);
    }

    public static String fromBaseUnitWithScale(String amount, UnitConverter.Unit unit, int scale) {
        return scaleDown(decimal(amount), unit.decimals, scale, true);
    }

    public static String fromBaseUnitWithFormat(String amount, UnitConverter.Unit unit, int scale, boolean keepZeros) {
        // keepZeros is the inverse of scaleDown's strip flag.
        return scaleDown(decimal(amount), unit.decimals, scale, !keepZeros);
    }

    public static String fromWei(String amount, UnitConverter.Unit unit, int scale) {
        // Divides by the unit's own decimals, not by 18.
        return fromBaseUnitWithScale(amount, unit, scale);
    }

    public static String weiToEther(String wei, boolean strip) {
        // Keeps all 18 decimals: "1" gives 0.000000000000000001.
        return scaleDown(decimal(wei), 18, 18, strip);
    }

    public static String weiToEtherWithScale(String wei, boolean strip, int scale) {
        return scaleDown(decimal(wei), 18, scale, strip);
    }

    public static String satoshiToBtc(String satoshi) {
        return scaleDown(decimal(satoshi), UnitConverter.Unit.CONG.decimals, UnitConverter.Unit.CONG.decimals, true);
    }

    // typed decimal amounts to the smallest unit

    public static BigInteger toBaseUnit(String amount, UnitConverter.Unit unit) {
        // "1.5" with 18 decimals gives 1500000000000000000. Digits beyond the unit's decimals are
        // cut first, so toBigIntegerExact cannot throw.
        return decimal(amount).movePointRight(unit.decimals).setScale(0, RoundingMode.DOWN).toBigIntegerExact();
    }

    public static BigInteger parseToWei(String ether) {
        return toBaseUnit(ether, UnitConverter.Unit.ETHER);
    }

    public static BigInteger gweiToWei(String gwei) {
        return toBaseUnit(gwei, UnitConverter.Unit.GWEI);
    }

    // dates

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat on each call, because instances are not thread-safe to share.
        // Uses the device locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        // 24-hour clock.
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }
}
