/*
 * Keeps the app's settings and small per-wallet or per-address values as key/value pairs in one
 * private SharedPreferences file, through static getters and setters that each open the file via
 * prefs. Keys ending in an underscore are prefixes: an address, wallet key, cache key or symbol
 * and currency is appended to make one entry per item. Every write goes through edit().apply(), so
 * it reaches memory at once and disk in the background. Lists are stored as one comma-joined
 * string, sets as copied string sets, and one-time tips as flags that read true until cleared.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's stored settings and small per-address values, in one SharedPreferences file.
 */
public final class AppPrefs {

    /**
     * Every accessor opens this one file name, so renaming it would make all stored values read
     * back as their defaults.
     */
    private static final String FILE = "qpocket_prefs";

    private static final String KEY_UNLOCK_MODE = "unlock_mode";
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    private static final String KEY_RESTORE_WALLET_TYPE = "restore_wallet_type";
    private static final String KEY_FINGERPRINT = "fingerprint_enabled";
    private static final String KEY_BTC_SYNC = "btc_sync_enabled";
    private static final String KEY_COLD_WALLET = "cold_wallet";
    private static final String KEY_OFFLINE = "offline_mode";
    private static final String KEY_WATCH_ONLY = "watch_only_mode";
    private static final String KEY_HIDE_AMOUNTS = "hide_amounts";
    private static final String KEY_REGISTER_COUNT = "register_count";
    private static final String KEY_CLAIM_ACCOUNTS = "claim_accounts";
    private static final String KEY_INVITE_HISTORY = "invite_history";
    private static final String KEY_REWARD_HISTORY = "reward_history";
    private static final String KEY_ACCOUNT_SYNC_TIME = "account_sync_time";
    private static final String KEY_TRACKED_ADDRESSES = "tracked_addresses";
    /**
     * Prefix only; priceKey appends the lowercased symbol, an underscore and the lowercased
     * currency, for example "price_eth_usd".
     */
    private static final String KEY_PRICE = "price_";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_WALLET_NAME = "wallet_name";
    private static final String KEY_ETH_CHAIN_ID = "eth_chain_id";
    private static final String KEY_QKC_NETWORK_ID = "qkc_network_id";
    private static final String KEY_CHAIN_SIZE = "chain_size";
    private static final String KEY_SHARD_SIZES = "shard_sizes";
    /**
     * Prefix; the address is appended as given, so the same address in another letter case is a
     * separate entry.
     */
    private static final String KEY_CHAIN = "chain_";
    private static final String KEY_SHARD = "shard_";
    /**
     * Prefix; the caller's key is appended, and setNextPage and getStoredShare both use it.
     */
    private static final String KEY_NEXT_PAGE = "next_page_";
    private static final String KEY_FAUCET = "faucet_count_";
    private static final String KEY_BACKUP_HINT = "backup_hint_";
    private static final String KEY_BACKUP_REMINDED = "backup_reminded_";
    private static final String KEY_FAVORITES = "dapp_favorites";
    private static final String KEY_CACHE_TIME = "cache_time_";
    private static final String KEY_MARKET_TAB = "market_tab_index";
    private static final String KEY_CLEAR_CONFIRM = "clear_confirm";
    private static final String KEY_CLEAR_RECENT_WARNING = "clear_recent_warning";
    private static final String KEY_OPEN_DAPP_WARNING = "open_dapp_warning";
    private static final String KEY_DAPP_WARNING = "dapp_warning";
    private static final String KEY_DAPP_HINT = "dapp_hint";
    private static final String KEY_DAPP_TIPS = "dapp_tips";
    private static final String KEY_DAPP_CONSENT = "dapp_consent_shown";
    private static final String KEY_THIRD_PARTY_TIP = "third_party_tip";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_API_URL_TIME = "api_url_update_time";
    private static final String KEY_CHANGE_ADDRESS_INDEX = "change_address_index_";
    private static final String KEY_SELECTED_ACCOUNT_INDEX = "selected_account_index";
    private static final String KEY_ACCOUNT_INDEX = "account_index_";
    private static final String KEY_ACCOUNT_INDEXES = "account_indexes";
    private static final String KEY_ACCOUNT_VALUE = "account_value_";
    private static final String KEY_SELECTED_INDEX = "selected_index";
    private static final String KEY_MIGRATION = "needs_migration";
    private static final String KEY_STORED_VERSION = "stored_version";
    private static final String KEY_WALLET_COUNT = "wallet_count";

    private AppPrefs() {
    }

    /**
     * Uses the application context when there is one, so the preferences are not opened through a
     * short-lived context; otherwise falls back to the given context. Both branches open the same
     * file in MODE_PRIVATE.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null list is stored as "", and so is an empty list; split turns both back into null.
     * Example: ["1", "4"] is stored as "1,4". Items must not contain commas, or they come back as
     * several items.
     */
    private static String join(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    /**
     * Returns null, not an empty list, for a missing or empty value, so callers of getShardSizes
     * and getAccountIndexes must check for null. The result is a new ArrayList because
     * Arrays.asList is fixed-size. String.split drops trailing empty parts, so "a,," reads back as
     * ["a"].
     */
    private static List<String> split(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    // lock

    public static int getUnlockMode(Context context) {
        // -1 when no mode has ever been stored.
        return prefs(context).getInt(KEY_UNLOCK_MODE, -1);
    }

    public static void setUnlockMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_UNLOCK_MODE, mode).apply();
    }

    public static boolean isUnlockEnabled(Context context) {
        // Lock is off until setUnlockEnabled stores true; AppConfig.isLockEnabled reads this same
        // value.
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, false);
    }

    public static void setUnlockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply();
    }

    public static int getRestoreWalletType(Context context) {
        // -1 when nothing has been stored under this key.
        return prefs(context).getInt(KEY_RESTORE_WALLET_TYPE, -1);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FINGERPRINT, false);
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FINGERPRINT, enabled).apply();
    }

    // modes

    public static boolean isBtcSyncEnabled(Context context) {
        // Defaults to true, unlike the other mode switches, which default to false.
        return prefs(context).getBoolean(KEY_BTC_SYNC, true);
    }

    public static boolean isColdWallet(Context context) {
        return prefs(context).getBoolean(KEY_COLD_WALLET, false);
    }

    /**
     * Only ever stores true; this class has no method that turns cold mode off again.
     */
    public static void enableColdMode(Context context) {
        prefs(context).edit().putBoolean(KEY_COLD_WALLET, true).apply();
    }

    public static boolean isOfflineMode(Context context) {
        return prefs(context).getBoolean(KEY_OFFLINE, false);
    }

    public static boolean isWatchOnlyMode(Context context) {
        return prefs(context).getBoolean(KEY_WATCH_ONLY, false);
    }

    public static boolean isHideAmounts(Context context) {
        return prefs(context).getBoolean(KEY_HIDE_AMOUNTS, false);
    }

    // points

    public static int getRegisterCount(Context context) {
        return prefs(context).getInt(KEY_REGISTER_COUNT, 0);
    }

    public static void increaseRegisterCount(Context context) {
        // Reads the current count and stores it plus one; from the default 0 the first call stores
        // 1.
        prefs(context).edit().putInt(KEY_REGISTER_COUNT, getRegisterCount(context) + 1).apply();
    }

    public static Set<String> getClaimAccounts(Context context) {
        // The set from getStringSet is copied before it is returned, so callers may change the
        // result without touching the stored set.
        return new HashSet<>(prefs(context).getStringSet(KEY_CLAIM_ACCOUNTS, new HashSet<>()));
    }

    public static void setClaimAccounts(Context context, Set<String> accounts) {
        // Stores a copy, so later changes to the caller's set are not saved; accounts must not be
        // null, since the HashSet copy constructor throws on null.
        prefs(context).edit().putStringSet(KEY_CLAIM_ACCOUNTS, new HashSet<>(accounts)).apply();
    }

    public static String getInviteData(Context context) {
        // Reads the key that setInviteHistory writes; "" when nothing is stored.
        return prefs(context).getString(KEY_INVITE_HISTORY, "");
    }

    public static void setInviteHistory(Context context, String data) {
        prefs(context).edit().putString(KEY_INVITE_HISTORY, data).apply();
    }

    public static String getRewardHistory(Context context) {
        return prefs(context).getString(KEY_REWARD_HISTORY, "");
    }

    public static void setRewardHistory(Context context, String data) {
        prefs(context).edit().putString(KEY_REWARD_HISTORY, data).apply();
    }

    public static long getAccountSyncTime(Context context) {
        // 0 until setAccountSyncTime has stored a time.
        return prefs(context).getLong(KEY_ACCOUNT_SYNC_TIME, 0L);
    }

    public static void setAccountSyncTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_ACCOUNT_SYNC_TIME, time).apply();
    }

    public static String getTrackedAddresses(Context context) {
        return prefs(context).getString(KEY_TRACKED_ADDRESSES, "");
    }

    public static void setTrackedAddresses(Context context, String addresses) {
        prefs(context).edit().putString(KEY_TRACKED_ADDRESSES, addresses).apply();
    }

    public static void clearTrackedAddresses(Context context) {
        // Removes the key rather than storing "", so getTrackedAddresses falls back to its default
        // "".
        prefs(context).edit().remove(KEY_TRACKED_ADDRESSES).apply();
    }

    // prices

    private static String priceKey(String symbol, String currency) {
        // A null symbol or currency gives an empty part: priceKey(null, "USD") is "price__usd".
        // Lowercasing makes "ETH" and "eth" share one entry.
        return KEY_PRICE + (symbol == null ? "" : symbol.toLowerCase()) + "_" + (currency == null ? "" : currency.toLowerCase());
    }

    public static void setCoinPrice(Context context, String symbol, String currency, float price) {
        prefs(context).edit().putFloat(priceKey(symbol, currency), price).apply();
    }

    public static float getCoinPrice(Context context, String symbol, String currency) {
        // 0f when no price is stored, which cannot be told apart from a stored price of zero.
        return prefs(context).getFloat(priceKey(symbol, currency), 0f);
    }

    // locale

    public static String getLanguage(Context context) {
        // "auto" when no language has been chosen.
        return prefs(context).getString(KEY_LANGUAGE, "auto");
    }

    public static String getCurrency(Context context) {
        return prefs(context).getString(KEY_CURRENCY, "usd");
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static void setCurrency(Context context, String currency) {
        prefs(context).edit().putString(KEY_CURRENCY, currency).apply();
    }

    public static String getCountryCode(Context context) {
        // Falls back to the device's default locale country, which is "" when that locale has no
        // country.
        return prefs(context).getString(KEY_COUNTRY_CODE, java.util.Locale.getDefault().getCountry());
    }

    public static String getWalletName(Context context) {
        return prefs(context).getString(KEY_WALLET_NAME, "");
    }

    // networks

    public static long getChainId(Context context) {
        // Defaults to 1, the same default AppConfig uses for ethChainId.
        return prefs(context).getLong(KEY_ETH_CHAIN_ID, 1L);
    }

    public static void setChainId(Context context, long chainId) {
        prefs(context).edit().putLong(KEY_ETH_CHAIN_ID, chainId).apply();
    }

    public static void setEthereumChainId(Context context, long chainId) {
        // Writes the same key as setChainId, so either name changes the one stored chain id.
        setChainId(context, chainId);
    }

    public static int getNetworkId(Context context) {
        // Defaults to 1, the same default AppConfig uses for qkcNetworkId.
        return prefs(context).getInt(KEY_QKC_NETWORK_ID, 1);
    }

    public static void setNetworkId(Context context, int networkId) {
        prefs(context).edit().putInt(KEY_QKC_NETWORK_ID, networkId).apply();
    }

    public static void setBrilefenChainId(Context context, int networkId) {
        // Writes the same key as setNetworkId.
        setNetworkId(context, networkId);
    }

    public static String getChainSize(Context context) {
        return prefs(context).getString(KEY_CHAIN_SIZE, "");
    }

    public static void setChainSize(Context context, String chainSize) {
        prefs(context).edit().putString(KEY_CHAIN_SIZE, chainSize).apply();
    }

    public static List<String> getShardSizes(Context context) {
        // Null when nothing is stored or an empty list was saved.
        return split(prefs(context).getString(KEY_SHARD_SIZES, ""));
    }

    public static void setShardSizes(Context context, List<String> shardSizes) {
        prefs(context).edit().putString(KEY_SHARD_SIZES, join(shardSizes)).apply();
    }

    // chain and shard chosen per address

    public static String getChain(Context context, String address) {
        // "0x0" when no chain has been saved for this address.
        return prefs(context).getString(KEY_CHAIN + address, "0x0");
    }

    public static void saveChain(Context context, String address, String chain) {
        prefs(context).edit().putString(KEY_CHAIN + address, chain).apply();
    }

    public static void setChainIndex(Context context, String address, String chain) {
        // Writes the same entry as saveChain.
        saveChain(context, address, chain);
    }

    public static String getShard(Context context, String address) {
        // "0x0" when no shard has been saved for this address.
        return prefs(context).getString(KEY_SHARD + address, "0x0");
    }

    public static void saveShard(Context context, String address, String shard) {
        prefs(context).edit().putString(KEY_SHARD + address, shard).apply();
    }

    public static void setShardOffset(Context context, String address, String shard) {
        // Writes the same entry as saveShard.
        saveShard(context, address, shard);
    }

    // paging cursors of transaction lists

    public static void setNextPage(Context context, String key, String next) {
        prefs(context).edit().putString(KEY_NEXT_PAGE + key, next).apply();
    }

    public static String getStoredShare(Context context, String key) {
        // Reads back the cursor that setNextPage stored under the same key; "" when there is none.
        return prefs(context).getString(KEY_NEXT_PAGE + key, "");
    }

    // per wallet

    public static int getFaucetRequestCount(Context context, String key) {
        // Counts per key, starting from 0 for a key never seen.
        return prefs(context).getInt(KEY_FAUCET + key, 0);
    }

    public static void setFaucetRequestCount(Context context, String key, int count) {
        prefs(context).edit().putInt(KEY_FAUCET + key, count).apply();
    }

    public static boolean isBackupHintShown(Context context, String walletKey) {
        return prefs(context).getBoolean(KEY_BACKUP_HINT + walletKey, false);
    }

    public static void setBackupHintShown(Context context, String walletKey) {
        // Only ever stores true; nothing in this class sets the hint back to unshown.
        prefs(context).edit().putBoolean(KEY_BACKUP_HINT + walletKey, true).apply();
    }

    public static boolean isBackupReminded(Context context, String walletKey) {
        return prefs(context).getBoolean(KEY_BACKUP_REMINDED + walletKey, false);
    }

    public static void setBackupReminded(Context context, String walletKey) {
        prefs(context).edit().putBoolean(KEY_BACKUP_REMINDED + walletKey, true).apply();
    }

    // DApps

    public static Set<String> getFavorites(Context context) {
        // Copied like getClaimAccounts, so the result may be changed freely.
        return new HashSet<>(prefs(context).getStringSet(KEY_FAVORITES, new HashSet<>()));
    }

    public static void putFavorites(Context context, Set<String> favorites) {
        // Stores a copy of the given set; favorites must not be null.
        prefs(context).edit().putStringSet(KEY_FAVORITES, new HashSet<>(favorites)).apply();
    }

    public static long getCacheTime(Context context, String key) {
        // 0 for a key that setCacheTime has never stamped.
        return prefs(context).getLong(KEY_CACHE_TIME + key, 0L);
    }

    public static void setCacheTime(Context context, String key) {
        // Stores the current wall-clock time in milliseconds, not a value from the caller.
        prefs(context).edit().putLong(KEY_CACHE_TIME + key, System.currentTimeMillis()).apply();
    }

    public static int getMarketTabIndex(Context context) {
        return prefs(context).getInt(KEY_MARKET_TAB, 0);
    }

    public static void setMarketTabIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_MARKET_TAB, index).apply();
    }

    // one-time tips and warnings

    private static boolean flag(Context context, String key) {
        // Missing flags read true, so each tip or warning shows until its clearFlag call; nothing
        // here writes true back, so a dismissed tip stays dismissed while the file exists.
        return prefs(context).getBoolean(key, true);
    }

    private static void clearFlag(Context context, String key) {
        prefs(context).edit().putBoolean(key, false).apply();
    }

    public static boolean isClearConfirmEnabled(Context context) {
        return flag(context, KEY_CLEAR_CONFIRM);
    }

    public static void disableClearConfirm(Context context) {
        clearFlag(context, KEY_CLEAR_CONFIRM);
    }

    public static boolean shouldShowClearRecentWarning(Context context) {
        return flag(context, KEY_CLEAR_RECENT_WARNING);
    }

    public static void disableClearRecentWarning(Context context) {
        clearFlag(context, KEY_CLEAR_RECENT_WARNING);
    }

    public static boolean shouldShowOpenDAppWarning(Context context) {
        return flag(context, KEY_OPEN_DAPP_WARNING);
    }

    public static void disableOpenDAppWarning(Context context) {
        clearFlag(context, KEY_OPEN_DAPP_WARNING);
    }

    public static boolean isDAppWarningEnabled(Context context) {
        return flag(context, KEY_DAPP_WARNING);
    }

    public static void disableDAppWarning(Context context) {
        clearFlag(context, KEY_DAPP_WARNING);
    }

    public static boolean shouldShowDAppHint(Context context) {
        return flag(context, KEY_DAPP_HINT);
    }

    public static void disableDAppHint(Context context) {
        clearFlag(context, KEY_DAPP_HINT);
    }

    public static boolean shouldShowDAppTips(Context context) {
        return flag(context, KEY_DAPP_TIPS);
    }

    public static void hideDAppTips(Context context) {
        clearFlag(context, KEY_DAPP_TIPS);
    }

    public static boolean isDAppConsentRequired(Context context) {
        return flag(context, KEY_DAPP_CONSENT);
    }

    public static void markDAppConsentShown(Context context) {
        clearFlag(context, KEY_DAPP_CONSENT);
    }

    public static boolean shouldShowThirdPartyTip(Context context) {
        return flag(context, KEY_THIRD_PARTY_TIP);
    }

    public static void disableThirdPartyTip(Context context) {
        clearFlag(context, KEY_THIRD_PARTY_TIP);
    }

    // BTC API address

    public static String getApiUrl(Context context) {
        // Returns AppConfig.btcApiUrl until saveApiUrl has stored an address, so it follows that
        // setting only while nothing is saved.
        return prefs(context).getString(KEY_API_URL, AppConfig.btcApiUrl);
    }

    public static void saveApiUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_API_URL, url).apply();
    }

    public static long getApiUrlUpdateTime(Context context) {
        return prefs(context).getLong(KEY_API_URL_TIME, 0L);
    }

    public static void saveApiUrlUpdateTime(Context context) {
        // Stamps the moment of the call; getApiUrlUpdateTime reads 0 until this has run once.
        prefs(context).edit().putLong(KEY_API_URL_TIME, System.currentTimeMillis()).apply();
    }

    public static void saveChangeAddressIndex(Context context, String address, int index) {
        // One index per address, under the change-address prefix plus the address as given.
        prefs(context).edit().putInt(KEY_CHANGE_ADDRESS_INDEX + address, index).apply();
    }

    // accounts

    public static String getSelectedAccountIndex(Context context) {
        // "0x0" when no account index has been selected.
        return prefs(context).getString(KEY_SELECTED_ACCOUNT_INDEX, "0x0");
    }

    public static void setAccountIndex(Context context, String walletKey, String index) {
        prefs(context).edit().putString(KEY_ACCOUNT_INDEX + walletKey, index).apply();
    }

    public static List<String> getAccountIndexes(Context context) {
        // Same null-on-empty rule as getShardSizes.
        return split(prefs(context).getString(KEY_ACCOUNT_INDEXES, ""));
    }

    public static void setAccountValue(Context context, String walletKey, String value) {
        prefs(context).edit().putString(KEY_ACCOUNT_VALUE + walletKey, value).apply();
    }

    public static void setSelectedIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_SELECTED_INDEX, index).apply();
    }

    public static int getWalletCount(Context context) {
        return prefs(context).getInt(KEY_WALLET_COUNT, 0);
    }

    // migration

    public static boolean needsMigration(Context context) {
        // Defaults to true, so a file that never had this key reads as needing migration.
        return prefs(context).getBoolean(KEY_MIGRATION, true);
    }

    /**
     * The parameter is the new value of the flag itself: setMigrationDone(context, false) makes
     * needsMigration return false.
     */
    public static void setMigrationDone(Context context, boolean needsMigration) {
        prefs(context).edit().putBoolean(KEY_MIGRATION, needsMigration).apply();
    }

    public static int getStoredVersion(Context context) {
        // 0 when no version has been stored.
        return prefs(context).getInt(KEY_STORED_VERSION, 0);
    }

    public static void setStoredVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_STORED_VERSION, version).apply();
    }
}
