/*
 * Sends the app's analytics events to TCAgent. Each public method fills a string map and passes
 * it, with a fixed event id, to the private event helper, which drops the event when the context
 * is null. Besides one-off events, the class times the foreground session and named pages with
 * SystemClock.elapsedRealtime. onResume stores the application context and a start time that
 * onPause later subtracts, and onPageStart and onPageEnd pair up through a shared map keyed by
 * page name. Page events use the context saved by onResume, so they are dropped until onResume has
 * run at least once.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events and page times, sent through TCAgent.
 */
public final class AnalyticsTracker {

    /**
     * Start times of the pages that are open, keyed by page name and measured on the
     * elapsedRealtime clock. Each onPageEnd removes its entry, so the map only holds pages that
     * have been started and not yet ended. It is touched only inside the two synchronized page
     * methods, which lock on the class.
     */
    private static final Map<String, Long> pageStarts = new HashMap<>();
    /**
     * Application context saved by onResume and used by onPageEnd, whose callers pass no context.
     * It stays null until the first onResume, and page events reported before then are dropped by
     * the null check in event.
     */
    private static Context appContext;
    /**
     * elapsedRealtime at the last onResume. It is read by onPause; before any onResume it is 0, so
     * the duration onPause reports is then the whole time since boot.
     */
    private static long resumedAt;

    private AnalyticsTracker() {
    }

    /**
     * Every event in the class is sent through this helper. The event id is passed to TCAgent
     * twice, as both the event id and its label. The map values are already strings, because every
     * caller wraps them in String.valueOf.
     */
    private static void event(Context context, String eventId, Map<String, String> data) {
        // A null context makes the event disappear without an error. This is the case for page
        // events sent before onResume has stored appContext.
        if (context == null) {
            return;
        }
        TCAgent.onEvent(context, eventId, eventId, data);
    }

    /**
     * Must run before onPause and before any page timing, because it sets both values they read.
     */
    public static void onResume(Context context) {
        // The application context is kept rather than the activity, so the static field does not
        // hold the activity that was passed in.
        appContext = context.getApplicationContext();
        // elapsedRealtime counts from boot and is not affected by changes to the wall clock, so
        // durations measured against it cannot go negative when the user changes the time.
        resumedAt = SystemClock.elapsedRealtime();
    }

    /**
     * The context must not be null here, because its class name is read before event gets to its
     * null check. If it is null, this line throws instead of dropping the event.
     */
    public static void onPause(Context context) {
        Map<String, String> data = new HashMap<>();
        // Time in the foreground, in milliseconds. For example, a resume at 10000 and a pause at
        // 25000 give "15000". If onPause is called twice without a resume in between, both
        // durations are measured from the same start.
        data.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumedAt));
        // The simple class name of the context passed in, so an activity yields its own name, such
        // as MainActivity.
        data.put("screen", context.getClass().getSimpleName());
        event(context, "session", data);
    }

    /**
     * If a page is started again before it has ended, the new start time replaces the old one, and
     * the next onPageEnd measures from the later start.
     */
    public static synchronized void onPageStart(String pageName) {
        pageStarts.put(pageName, SystemClock.elapsedRealtime());
    }

    /**
     * Does nothing for a page that has not been started or has already ended. Removing the entry
     * means a second onPageEnd for the same page is ignored.
     */
    public static synchronized void onPageEnd(String pageName) {
        // remove both reads and clears the start time in one step, under the class lock, so two
        // threads cannot report the same page visit twice.
        Long start = pageStarts.remove(pageName);
        if (start == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("page", pageName);
        // For example, a start at 40000 and an end at 43500 report a duration of "3500" for that
        // page.
        data.put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        // Uses the stored appContext instead of a context argument, so this event depends on an
        // earlier onResume.
        event(appContext, "page", data);
    }

    /**
     * The one-off events from here on follow one pattern: build a fresh map, put the given
     * arguments under fixed keys, and send it under a fixed event id.
     */
    public static void logCreateWallet(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        // String.valueOf turns a null argument into the text "null", so a missing value is still
        // sent as a key with that text rather than being left out.
        data.put("language", String.valueOf(language));
        event(context, "CreateWallet", data);
    }

    public static void logFaucetRequest(Context context, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        event(context, "FaucetRequest", data);
    }

    /**
     * Events that carry no data still send an empty map, not null.
     */
    public static void logFlashShare(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "FlashShare", data);
    }

    public static void logFreeze(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "Freeze", data);
    }

    public static void logUnfreeze(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "Unfreeze", data);
    }

    /**
     * Sends the same event id and keys as trackSend, so the two calls cannot be told apart in the
     * reported data.
     */
    public static void logSend(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "Send", data);
    }

    /**
     * The same two keys as logSend, but under a separate id, so a send and its confirmation can be
     * counted apart.
     */
    public static void logSendConfirm(Context context, String address, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        data.put("symbol", String.valueOf(symbol));
        event(context, "SendConfirm", data);
    }

    /**
     * Records a shard switch for an address and symbol. The shard is not part of the event.
     */
    public static void logShardSwitch(Context context, String address, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        data.put("symbol", String.valueOf(symbol));
        event(context, "ShardSwitch", data);
    }

    /**
     * The event id here is "Address", which does not follow the method name.
     */
    public static void track(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "Address", data);
    }

    public static void trackAbout(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "About", data);
    }

    /**
     * trackAddFavorite and trackFavoriteAdd send the same keys under two different event ids,
     * "AddFavorite" and "FavoriteAdd", so their counts are reported separately.
     */
    public static void trackAddFavorite(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "AddFavorite", data);
    }

    public static void trackAddToken(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "AddToken", data);
    }

    public static void trackAddWallet(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "AddWallet", data);
    }

    public static void trackAddressBook(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "AddressBook", data);
    }

    public static void trackAllTab(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "AllTab", data);
    }

    public static void trackAuthorizeSite(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "AuthorizeSite", data);
    }

    public static void trackAutoSign(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "AutoSign", data);
    }

    public static void trackBtcTab(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "BtcTab", data);
    }

    public static void trackChangeIcon(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "ChangeIcon", data);
    }

    public static void trackCheckUpdate(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "CheckUpdate", data);
    }

    public static void trackClearDApp(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "ClearDApp", data);
    }

    public static void trackCoin(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Coin", data);
    }

    public static void trackDAppOpen(Context context, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        event(context, "DAppOpen", data);
    }

    /**
     * Sends the same "DAppOpen" id as the one-argument overload, but with address and source as
     * extra keys. As a result, the events under this id do not all carry the same set of keys.
     */
    public static void trackDAppOpen(Context context, String url, String address, String source) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        data.put("source", String.valueOf(source));
        event(context, "DAppOpen", data);
    }

    /**
     * Uses the id "DAppOpened", which is separate from "DAppOpen", and sends the DApp's name
     * instead of its url.
     */
    public static void trackDAppOpened(Context context, String name) {
        Map<String, String> data = new HashMap<>();
        data.put("name", String.valueOf(name));
        event(context, "DAppOpened", data);
    }

    public static void trackDAppVisit(Context context, String url, String tokenAddress) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("tokenAddress", String.valueOf(tokenAddress));
        event(context, "DAppVisit", data);
    }

    public static void trackDeleteWallet(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "DeleteWallet", data);
    }

    public static void trackEthTab(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "EthTab", data);
    }

    public static void trackExportKeystore(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "ExportKeystore", data);
    }

    public static void trackExportPhrase(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "ExportPhrase", data);
    }

    public static void trackExportPrivateKey(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "ExportPrivateKey", data);
    }

    public static void trackFavoriteAdd(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "FavoriteAdd", data);
    }

    public static void trackFavoriteDelete(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "FavoriteDelete", data);
    }

    public static void trackFavoriteEdit(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "FavoriteEdit", data);
    }

    public static void trackFavoriteRemove(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "FavoriteRemove", data);
    }

    /**
     * count is sent as decimal text. For example, 3 favorites give "3".
     */
    public static void trackFavoritesShown(Context context, String address, int count) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        data.put("count", String.valueOf(count));
        event(context, "FavoritesShown", data);
    }

    public static void trackFingerprint(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Fingerprint", data);
    }

    public static void trackHelp(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Help", data);
    }

    public static void trackHomeClick(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "HomeClick", data);
    }

    public static void trackLanguages(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Languages", data);
    }

    public static void trackLogin(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "Login", data);
    }

    public static void trackManagerAddWallet(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "ManagerAddWallet", data);
    }

    public static void trackMenuClick(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "MenuClick", data);
    }

    public static void trackMergeClick(Context context, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        event(context, "MergeClick", data);
    }

    public static void trackNetwork(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Network", data);
    }

    public static void trackNotify(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Notify", data);
    }

    /**
     * A third DApp-opening event with its own id. Besides url and address it carries dappType,
     * which neither DAppOpen overload sends.
     */
    public static void trackOpenDApp(Context context, String url, String address, String dappType) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        data.put("dappType", String.valueOf(dappType));
        event(context, "OpenDApp", data);
    }

    public static void trackPublicSaleClick(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "PublicSaleClick", data);
    }

    public static void trackOpenTransaction(Context context, String symbol, String tokenAddress) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("tokenAddress", String.valueOf(tokenAddress));
        event(context, "OpenTransaction", data);
    }

    public static void trackPrivacyPolicy(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "PrivacyPolicy", data);
    }

    public static void trackQkcTab(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "QkcTab", data);
    }

    public static void trackReceive(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "Receive", data);
    }

    public static void trackReceiveAddress(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "ReceiveAddress", data);
    }

    public static void trackReceiveClick(Context context, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        event(context, "ReceiveClick", data);
    }

    public static void trackReceiveSymbol(Context context, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        event(context, "ReceiveSymbol", data);
    }

    public static void trackRefresh(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Refresh", data);
    }

    public static void trackRegister(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "Register", data);
    }

    public static void trackRemoveFavorite(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "RemoveFavorite", data);
    }

    public static void trackRename(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "Rename", data);
    }

    public static void trackScanAddress(Context context, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("address", String.valueOf(address));
        event(context, "ScanAddress", data);
    }

    public static void trackScanToken(Context context, String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        event(context, "ScanToken", data);
    }

    public static void trackSend(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "Send", data);
    }

    public static void trackSendClick(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "SendClick", data);
    }

    public static void trackSignDone(Context context, String url, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("url", String.valueOf(url));
        data.put("address", String.valueOf(address));
        event(context, "SignDone", data);
    }

    /**
     * Every value is sent as text: the numeric coin type as its decimal digits, and the other
     * values as given, with a null argument becoming "null".
     */
    public static void trackSignedTx(Context context, int coinType, String symbol, String amount, String meta) {
        Map<String, String> data = new HashMap<>();
        data.put("coinType", String.valueOf(coinType));
        data.put("symbol", String.valueOf(symbol));
        data.put("amount", String.valueOf(amount));
        data.put("meta", String.valueOf(meta));
        event(context, "SignedTx", data);
    }

    public static void trackTermsOfUse(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "TermsOfUse", data);
    }

    /**
     * This overload and the next share the id "Transfer". This one adds accountType, tokenAddress
     * and cost, so the keys differ from one Transfer event to another.
     */
    public static void trackTransfer(Context context, int accountType, String symbol, String tokenAddress, int cost) {
        Map<String, String> data = new HashMap<>();
        data.put("accountType", String.valueOf(accountType));
        data.put("symbol", String.valueOf(symbol));
        data.put("tokenAddress", String.valueOf(tokenAddress));
        data.put("cost", String.valueOf(cost));
        event(context, "Transfer", data);
    }

    /**
     * Only symbol and address are sent, the same keys as the Send events, but under the Transfer
     * id.
     */
    public static void trackTransfer(Context context, String symbol, String address) {
        Map<String, String> data = new HashMap<>();
        data.put("symbol", String.valueOf(symbol));
        data.put("address", String.valueOf(address));
        event(context, "Transfer", data);
    }

    public static void trackTrxTab(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "TrxTab", data);
    }

    public static void trackUnlock(Context context, String language) {
        Map<String, String> data = new HashMap<>();
        data.put("language", String.valueOf(language));
        event(context, "Unlock", data);
    }

    /**
     * Sends an empty map under "WalletManagerOpen", which is separate from the "ManagerAddWallet"
     * event sent by trackManagerAddWallet.
     */
    public static void trackWalletManagerOpen(Context context) {
        Map<String, String> data = new HashMap<>();
        event(context, "WalletManagerOpen", data);
    }

}
