package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.selmedex.qpocket.R;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide run-time settings. Server addresses are read from system properties
 * ("qpocket.server" for the common base, "qpocket.&lt;name&gt;" for each one), so a run can point
 * them at any host.
 */
public final class AppConfig {

    /**
     * Every default below is built from this base. Static fields are set in the order written, so
     * a default may only use fields declared above it; a later one would still be null.
     */
    public static final String SERVER = setting("server", "http://127.0.0.1:8545");

    // QuarkChain JSON-RPC
    public static String qkcUrl = setting("qkcUrl", SERVER + "/qkc");
    /**
     * Falls back to qkcUrl, so this must stay below it.
     */
    public static String devnetRpcUrl = setting("devnetRpcUrl", qkcUrl);
    // Ethereum JSON-RPC
    public static String ethUrl = setting("ethUrl", SERVER + "/eth");
    /**
     * Falls back to ethUrl, so this must stay below it.
     */
    public static String rpcUrl = setting("rpcUrl", ethUrl);
    // points server and app server
    public static String pointsBaseUrl = setting("pointsBaseUrl", SERVER + "/points/");
    public static String baseUrl = setting("baseUrl", SERVER + "/");
    // page that an invite link opens
    public static String inviteLandingUrl = setting("inviteLandingUrl", baseUrl + "landing/index.html");
    // country of the device's IP address, as a two-letter code in plain text
    public static String countryUrl = setting("countryUrl", SERVER + "/country/");
    // Etherscan REST API, one per Ethereum network (main, main from China, Ropsten, Rinkeby, Kovan)
    public static String etherscanUrl = setting("etherscanUrl", SERVER + "/etherscan/");
    // market: CoinGecko REST API and the three news feeds
    public static String coinGeckoUrl = setting("coinGeckoUrl", SERVER + "/coingecko/api/v3/");
    public static String coindeskFeedUrl = setting("coindeskFeedUrl", SERVER + "/rss/coindesk");
    public static String cryptoBriefingFeedUrl = setting("cryptoBriefingFeedUrl", SERVER + "/rss/cryptobriefing");
    public static String cointelegraphFeedUrl = setting("cointelegraphFeedUrl", SERVER + "/rss/cointelegraph");
    /**
     * These four fall back to etherscanUrl when their own property is unset, so a single property
     * redirects all Etherscan networks.
     */
    public static String etherscanCnUrl = setting("etherscanCnUrl", etherscanUrl);
    public static String etherscanRopstenUrl = setting("etherscanRopstenUrl", etherscanUrl);
    public static String etherscanRinkebyUrl = setting("etherscanRinkebyUrl", etherscanUrl);
    public static String etherscanKovanUrl = setting("etherscanKovanUrl", etherscanUrl);
    // LeanCloud REST API (lists and settings); MainApplication hands it to AVOSCloud.setServer
    public static String leanCloudUrl = setting("leanCloudUrl", SERVER + "/leancloud");
    // BTC API, used until LeanCloud names one
    public static String btcApiUrl = setting("btcApiUrl", SERVER + "/btc/");
    public static String btcFeeUrl = setting("btcFeeUrl", SERVER + "/btcfees/api/v1/fees/recommended");
    public static String ethGasUrl = setting("ethGasUrl", SERVER + "/ethgas/json/ethgasAPI.json");
    // TRON: TronGrid-style node HTTP API (wallet/...) and TronScan-style explorer API (api/...)
    public static String trxUrl = setting("trxUrl", SERVER + "/trx/");
    public static String trxScanUrl = setting("trxScanUrl", SERVER + "/tronscan/");
    // latest release: {"versionCode": n, "versionName": "...", "url": "..."}
    public static String updateUrl = setting("updateUrl", SERVER + "/app/version");

    // networks: Ethereum chain id and QuarkChain network id
    public static long chainId = Long.parseLong(setting("ethChainId", "1"));
    /**
     * A property that is not a decimal integer throws NumberFormatException here, and class
     * loading of AppConfig fails.
     */
    public static BigInteger networkId = new BigInteger(setting("qkcNetworkId", "1"));

    // switches sent by the server for the wealth store
    public static int ethStoreSwitch = Integer.parseInt(setting("ethStoreSwitch", "1"));
    /**
     * The parsed int is boxed into an Integer. A non-numeric property fails class loading just as
     * above.
     */
    public static Integer qkcStoreSwitch = Integer.parseInt(setting("qkcStoreSwitch", "1"));

    public static boolean pushEnabled = Boolean.parseBoolean(setting("pushEnabled", "true"));

    // The QuarkChain network id (networkId as an Integer): a token's receive QR carries it.
    public static Integer qrSize = networkId.intValue();

    /**
     * Twelve entries, so valid indexes run from 0 to 11.
     */
    public static final int[] walletIcons = {
            R.drawable.icon_001, R.drawable.icon_002, R.drawable.icon_003, R.drawable.icon_004,
            R.drawable.icon_005, R.drawable.icon_006, R.drawable.icon_007, R.drawable.icon_008,
            R.drawable.icon_009, R.drawable.icon_010, R.drawable.icon_011, R.drawable.icon_012
    };

    // state of the running app
    public static boolean appStarted;
    public static boolean needLock;
    public static boolean needPasswordCheck;
    public static QWNotify pendingNotify;
    /**
     * Declaring it final only fixes the reference; entries can still be added and removed at run
     * time.
     */
    public static final Map<String, String> walletHintMap = new HashMap<>();

    // paging cursors of the transaction lists being shown
    public static String nextPage = "";
    /**
     * Starts as "" rather than null, so callers can use it without a null check.
     */
    public static String sessionKey = "";

    private AppConfig() {
    }

    /**
     * A property that is missing or empty gives the default, so no setting can be made empty this
     * way.
     */
    private static String setting(String name, String def) {
        String value = System.getProperty("qpocket." + name);
        return value == null || value.isEmpty() ? def : value;
    }

    /**
     * Reads the lock_enabled flag from AppPrefs, which is false until it is set.
     */
    public static boolean isLockEnabled(Context context) {
        return AppPrefs.isUnlockEnabled(context);
    }

    /**
     * The text for an error code of the points server.
     */
    public static String getErrorMessage(Context context, int code) {
        // Codes not listed fall to the default, which passes the number as the format argument of
        // base_error_code.
        switch (code) {
            case -1:
                return context.getString(R.string.base_error_network);
            case 20402:
                return context.getString(R.string.base_error_verify_code);
            case 90003:
                return context.getString(R.string.base_error_account_not_found);
            case 91302:
                return context.getString(R.string.base_error_wrong_password);
            default:
                return context.getString(R.string.base_error_code, code);
        }
    }
}
