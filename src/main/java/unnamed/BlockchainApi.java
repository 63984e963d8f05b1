/*
 * Talks to a block-explorer HTTP API to read balances, UTXOs and transaction history for single
 * addresses and extended public keys, and to fetch and push raw transactions. Most methods build
 * their URL from getApiBaseUrl, which refreshes the base URL from a cloud query once the saved
 * copy is more than two hours old and otherwise reuses the saved preference; the others take the
 * base URL as an argument. Dashboard responses are keyed by the queried address or key under
 * "data". Hashes listed there go to parseTransactions, which fetches their details in one request
 * and hands each transaction's inputs and outputs to fillTransactionDetails. Balance methods also
 * replace the stored UTXOs and the saved change-address index as side effects.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.UTXO;

import io.reactivex.Observable;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; every HTTP call uses OkHttp's synchronous execute(), so these methods block
 * the calling thread.
 */
public class BlockchainApi {

    /**
     * Returns the saved base URL, with "testnet/" appended on testnet, after trying to refresh it
     * when the last update is more than two hours away from now.
     */
    public static String getApiBaseUrl(Context context) {
        long delta = System.currentTimeMillis() - AppPrefs.getApiUrlUpdateTime(context);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms. The absolute value also forces a refresh when the
        // saved time lies more than two hours in the future, for example after the device clock is
        // set back.
        if (Math.abs(delta) > 2 * 60 * 60 * 1000L) {
            AVQuery<AVObject> query =  new AVQuery("API");
            query.whereEqualTo("enabled", true);
            query.whereEqualTo("type", 1);
            List<AVObject> list = null;
            try {
                // A failed query is only logged: list stays null, newUrl stays empty and the saved
                // URL is returned. The update time is left unchanged, so the next call queries
                // again.
                list = query.find();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String newUrl = "";
            int version = 0;
            if (list != null) {
                // pick the highest enabled api version that is not above 1
                for (AVObject object : list) {
                    int ver = object.getInt("version");
                    // Because version starts at 0 and the test is ver <= 1 && ver > version, only
                    // rows with version exactly 1 qualify. The first such row wins, since later
                    // equal versions fail the strict >; for example, versions 2, 1, 1 pick the
                    // first version-1 row.
                    if (ver <= 1 && ver > version) {
                        version = ver;
                        newUrl = object.getString("apiUrl");
                    }
                }
            }
            // The fresh URL and the current time are saved without the testnet suffix. The suffix
            // is added only to the returned value, so the stored URL serves both networks.
            if (!TextUtils.isEmpty(newUrl)) {
                AppPrefs.saveApiUrl(context, newUrl);
                AppPrefs.saveApiUrlUpdateTime(context);
                return NetworkConfig.testnet ? newUrl + "testnet/" : newUrl;
            }
        }
        String prefUrl = AppPrefs.getApiUrl(context);
        prefUrl = NetworkConfig.testnet ? prefUrl + "testnet/" : prefUrl;
        return prefUrl;
    }

    /**
     * Returns the extended key's balance string as the API reports it, or "0" when the request,
     * the JSON parsing or an expected field fails. When publicAddress is non-empty, it also saves
     * how many consecutive change addresses are in use and replaces the UTXOs stored under
     * publicAddress with those in the response. The caller supplies apiUrl, so getApiBaseUrl is
     * not consulted.
     */
    public static String fetchXpubBalance(Context context, String apiUrl, String pubK, String publicAddress) {
        String urlTemp = (String.format("dashboards/xpub/%s?limit=1,10000&key=YOUR_API_KEY", pubK));

        Request request = new Request.Builder()
                .url(apiUrl + urlTemp)
                .build();
        Call call = HttpClientProvider.getClient().newCall(request);
        try {
            Response response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                obj.remove("context");
                if (obj.has("data")) {
                    JSONArray utxoArr;
                    JSONObject resultObj = obj.getJSONObject("data");
                    if (resultObj.has(pubK)) {
                        resultObj = resultObj.getJSONObject(pubK);
                        if (!TextUtils.isEmpty(publicAddress)) {//need publicaddress not null
                            JSONObject addressesObj  = resultObj.getJSONObject("addresses");
                            Iterator<String> keys = addressesObj.keys();
                            // count the change addresses (path 1/n) in use
                            int i = 0;
                            while(keys.hasNext()) {
                                String key = keys.next();
                                JSONObject add = addressesObj.getJSONObject(key);
                                String[] path = add.getString("path").split("/");
                                // i advances only when a change path's index equals the current
                                // count, so the result depends on the order of the keys. Paths
                                // 1/0, 1/1, 1/2 in that order give 3, while 1/1 before 1/0 gives
                                // 1. Paths starting with 0 are ignored.
                                if ("1".equals(path[0]) && i == Integer.parseInt(path[1])) {
                                    i++;
                                }
                            }
                            AppPrefs.saveChangeAddressIndex(context, publicAddress, i);

                            UtxoStore store =  new UtxoStore(context);
                            // The old UTXOs are deleted before the new ones are parsed. A response
                            // without a utxo array, or with only unparsable entries, therefore
                            // leaves no UTXOs stored for this address.
                            store.deleteByKey(publicAddress);

                            if (resultObj.has("utxo")) {
                                utxoArr = resultObj.getJSONArray("utxo");

                                // Passing addressesObj lets parseUtxos look up each UTXO's own
                                // path and script. The empty default script applies only to
                                // addresses missing from that map.
                                ArrayList<UTXO> utxos = parseUtxos(publicAddress, utxoArr, addressesObj,  "");
                                if (! utxos.isEmpty()) {
                                    store.saveAll(utxos);
                                }
                            }
                        }
                        // Reached with or without publicAddress. The balance comes from the nested
                        // xpub object; if that object is missing, JSONException is thrown and the
                        // method returns "0".
                        resultObj = resultObj.getJSONObject("xpub");
                        return resultObj.getString("balance");
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Single-address counterpart of fetchXpubBalance. It returns the address balance string, or
     * "0" on failure. Once the address and its balance are found, it clears and then refills the
     * stored UTXOs for that address.
     */
    public static String fetchAddressBalance(Context context, String apiUrl, String address) {
        String urlTemp = (String.format("dashboards/address/%s?limit=1,10000&key=YOUR_API_KEY", address));

        Request request = new Request.Builder()
                .url(apiUrl + urlTemp)
                .build();
        Call call = HttpClientProvider.getClient().newCall(request);
        try {
            Response response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                if (obj.has("data")) {
                    JSONArray utxoArr = null;
                    JSONObject resultObj = obj.getJSONObject("data");
                    if (resultObj.has(address)) {
                        final JSONObject addressObj = resultObj.getJSONObject(address);
                        String balance = addressObj.getJSONObject("address").getString("balance");

                        UtxoStore store =  new UtxoStore(context);
                        store.deleteByKey(address);

                        if (addressObj.has("utxo")) {

                            utxoArr = addressObj.getJSONArray("utxo");
                            // No address map is passed below (null), so every UTXO gets this
                            // address-level script and the default path "0/0".
                            String scriptHex = addressObj.getJSONObject("address").getString("script_hex");
                            ArrayList<UTXO> utxos = parseUtxos(address, utxoArr, null, scriptHex);
                            if (! utxos.isEmpty()) {
                                store.saveAll(utxos);
                            }

                        }
                        return balance;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Loads one page of an address's history: limit=10,0 at the given offset, followed by a detail
     * lookup for the returned hashes. Returns null when the response has no data, no entry for the
     * address or no hashes; network and JSON errors propagate to the caller. An empty address set
     * is passed, so only exact matches with address count as own inputs and outputs.
     */
    public static QWTransaction[] getAddressTransactions(Context context, String address, long offset) throws Exception {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = String.format("dashboards/address/%s?limit=10,0&offset=%s&key=YOUR_API_KEY", address, offset);

        String url = apiUrl + urlTemp;

        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            String ret = response.body().string();
            JSONObject obj = new JSONObject(ret);
            if (obj.has("data")) {

                JSONObject resultObj = obj.getJSONObject("data");
                if (resultObj.has(address)) {
                    resultObj = resultObj.getJSONObject(address);
                    JSONArray array = resultObj.getJSONArray("transactions");

                    ArrayList<String> hashes = new ArrayList<String>();
                    int size = array.length();
                    for(int i = 0; i<size ;i++){
                        hashes.add(array.getString(i));
                    }

                    if (hashes.size() > 0) {

                        QWTransaction[] transactions = parseTransactions(apiUrl, client, hashes, new HashSet<String>(), address);
                        return transactions;
                    }

                }

            }
        }

        return null;

    }

    /**
     * Returns true when the address has at least one transaction. Network and JSON failures also
     * return false, so they look the same as an unused address.
     */
    public static boolean hasTransactions(Context context, String publicAddress) {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = (String.format("dashboards/address/%s?limit=1,0&key=YOUR_API_KEY", publicAddress));

        Request request = new Request.Builder()
                .url(apiUrl +urlTemp)
                .build();
        Call call = HttpClientProvider.getClient().newCall(request);
        try {
            Response response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                obj.remove("context");
                if (obj.has("data")) {
                    JSONObject resultObj = obj.getJSONObject("data");
                    if (resultObj.has(publicAddress)) {
                        resultObj = resultObj.getJSONObject(publicAddress);
                        JSONArray array = resultObj.getJSONArray("transactions");
                        return array.length() > 0;
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Paged history for an extended key. Every derived address in the response goes into sets, so
     * fillTransactionDetails treats any of them as own; publicAddress is the label written as from
     * or to for own sides. Returns null, or throws, in the same cases as getAddressTransactions.
     */
    public static QWTransaction[] getXpubTransactions(Context context, String pubK, String publicAddress, long offset) throws Exception {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = String.format("dashboards/xpub/%s?limit=10,0&offset=%s&key=YOUR_API_KEY", pubK, offset);
        String url = apiUrl + urlTemp;

        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            String ret = response.body().string();
            JSONObject obj = new JSONObject(ret);
            obj.remove("context");
            if (obj.has("data")) {

                JSONObject resultObj = obj.getJSONObject("data");
                if (resultObj.has(pubK)) {
                    resultObj = resultObj.getJSONObject(pubK);

                    HashSet<String> sets = new HashSet<String>();
                    JSONObject addressObj = resultObj.getJSONObject("addresses");
                    Iterator<String> keys = addressObj.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        sets.add(key);
                    }
                    resultObj.remove("addresses");
                    JSONArray array = resultObj.getJSONArray("transactions");

                    ArrayList<String> hashes = new ArrayList<String>();

                    int size = array.length();
                    for(int i = 0; i<size ;i++){
                        hashes.add(array.getString(i));
                    }

                    if (hashes.size() > 0) {

                        QWTransaction[] transactions = parseTransactions(apiUrl, client, hashes, sets, publicAddress);
                        return transactions;
                    }

                }

            }
        }
        return null;

    }

    /**
     * Full refresh for one address: reads limit=10,10000 with no offset, stores the balance, then
     * parses the listed transactions. Storing the balance has its own try, so a bad balance string
     * or a storage error is logged and transaction parsing still goes on.
     */
    public static QWTransaction[] syncAddressTransactions(Context context, QWAccount acc, String address) throws Exception {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = String.format("dashboards/address/%s?limit=10,10000&key=YOUR_API_KEY", address, 0);

        String url = apiUrl + urlTemp;

        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            String ret = response.body().string();
            JSONObject obj = new JSONObject(ret);
            if (obj.has("data")) {

                JSONObject dataObj = obj.getJSONObject("data");
                if (dataObj.has(address)) {
                    JSONObject resultObj  = dataObj.getJSONObject(address);

                    String balance = resultObj.getJSONObject("address").getString("balance");

                    try {
                        BigInteger bal = new BigInteger(balance);
                        BalanceRepository repository = new BalanceRepository(context);
                        repository.updateBtcBalance(context, acc, bal);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    JSONArray array = resultObj.getJSONArray("transactions");

                    ArrayList<String> hashes = new ArrayList<String>();

                    int size = array.length();
                    for(int i = 0; i<size ;i++){
                        hashes.add(array.getString(i));
                    }

                    if (hashes.size() > 0) {

                        QWTransaction[] transactions = parseTransactions(apiUrl, client, hashes, new HashSet<String>(), address);
                        return transactions;
                    }

                }

            }
        }

        return null;

    }

    /**
     * Extended-key version of syncAddressTransactions. Besides the balance and the transactions,
     * it rebuilds the change-address count saved under the account's address, using the same
     * order-dependent counting as fetchXpubBalance.
     */
    public static QWTransaction[] syncXpubTransactions(Context context, QWAccount acc, String pubK) throws Exception {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = String.format("dashboards/xpub/%s?limit=10,10000&key=YOUR_API_KEY", pubK, 0);
        String url = apiUrl + urlTemp;
        String address = acc.getAddress();
        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            String ret = response.body().string();
            JSONObject obj = new JSONObject(ret);
            obj.remove("context");
            if (obj.has("data")) {

                JSONObject resultObj = obj.getJSONObject("data");
                if (resultObj.has(pubK)) {
                    resultObj = resultObj.getJSONObject(pubK);

                    HashSet<String> sets = new HashSet<String>();
                    JSONObject addressObj = resultObj.getJSONObject("addresses");

                    Iterator<String> keys = addressObj.keys();
                    // count the change addresses (path 1/n) in use
                    int i = 0;
                    while(keys.hasNext()){
                        String key = keys.next();
                        sets.add(key);
                        JSONObject add = addressObj.getJSONObject(key);
                        String[] path = add.getString("path").split("/");
                        if ("1".equals(path[0]) && i == Integer.parseInt(path[1])) {
                            i++;
                        }

                    }
                    // The count is saved before i is reused as the loop index below, so that reuse
                    // does not change the stored value.
                    AppPrefs.saveChangeAddressIndex(context, address, i);

                    String balance = resultObj.getJSONObject("xpub").getString("balance");
                    try {
                        BigInteger bal = new BigInteger(balance);
                        BalanceRepository repository = new BalanceRepository(context);
                        repository.updateBtcBalance(context, acc, bal);
                    } catch (Exception e){
                        e.printStackTrace();
                    }


                    resultObj.remove("addresses");
                    JSONArray array = resultObj.getJSONArray("transactions");

                    ArrayList<String> hashes = new ArrayList<String>();

                    int size = array.length();
                    for(i = 0; i<size ;i++){
                        hashes.add(array.getString(i));
                    }

                    if (hashes.size() > 0) {

                        QWTransaction[] transactions = parseTransactions(apiUrl, client, hashes, sets, address);
                        return transactions;
                    }

                }

            }
        }
        return null;

    }

    /**
     * Fetches the raw transaction for one hash with the given client and base URL. Any failure,
     * including a missing data or hash entry, is logged and returns an empty string.
     */
    public static String getRawTransaction(OkHttpClient client, String apiUrl, String hash) {

        String urlTemp = String.format("raw/transaction/%s?key=YOUR_API_KEY", hash);
        String url = apiUrl + urlTemp;
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                obj = obj.getJSONObject("data");
                obj = obj.getJSONObject(hash);
                return obj.getString("raw_transaction");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts rawTx as the form field "data" to push/transaction and returns the transaction_hash
     * from the reply's data. An empty string means the call failed or the reply had no data.
     */
    public static String broadcastTransaction(Context context, String rawTx) {
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = "push/transaction?key=YOUR_API_KEY";
        FormBody formBody = new FormBody.Builder().add("data",rawTx).build();

        Request request = new Request.Builder().post(formBody).url(apiUrl +urlTemp).build();
        OkHttpClient client =  HttpClientProvider.getClient();
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    return obj.getString("transaction_hash");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lists the derived addresses of the account's extended key that have received or spent
     * anything; returns an empty list on failure. The key is converted first because the response
     * is keyed by the exact string sent. SegWit accounts use the ypub form on either network, and
     * only non-SegWit testnet accounts use tpub.
     */
    public static ArrayList<String> getActiveXpubAddresses(Context context, QWAccount acc) {
        String pubK = acc.getBitCoinPubk();
        if (acc.isBTCSegWit()) {
            pubK = AddressConverter.toYpub(pubK);
        } else if (NetworkConfig.testnet) {
            pubK = AddressConverter.toTpub(pubK);
        }
        String apiUrl = getApiBaseUrl(context);
        String urlTemp = (String.format("dashboards/xpub/%s?limit=1,0&key=YOUR_API_KEY", pubK));
        String url = apiUrl + urlTemp;

        ArrayList<String> activeAddress = new ArrayList<String>();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = HttpClientProvider.getClient().newCall(request);
        try {
            Response response = call.execute();
            if (response.body() != null) {
                String ret = response.body().string();
                JSONObject obj = new JSONObject(ret);
                obj.remove("context");
                if (obj.has("data")) {
                    JSONObject resultObj = obj.getJSONObject("data");
                    if (resultObj.has(pubK)) {
                        resultObj = resultObj.getJSONObject(pubK);
                        JSONObject addressesObj  = resultObj.getJSONObject("addresses");
                        Iterator<String> keys = addressesObj.keys();

                        while(keys.hasNext()) {
                            String key = keys.next();
                            JSONObject addressObj = addressesObj.getJSONObject(key);
                            long used = addressObj.getLong("received");
                            long spent = addressObj.getLong("spent");
                            if (used > 0 || spent > 0) {
                                activeAddress.add(key);
                            }
                        }

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activeAddress;
    }

    /**
     * Cold Observable: nothing is fetched until subscription, and each subscription repeats the
     * blocking fetch on the subscribing thread. The passed UTXO is changed in place and emitted. A
     * failed fetch still emits it, with empty raw data, rather than signalling an error.
     */
    public static Observable<UTXO> fetchUtxoRawData(OkHttpClient client, String apiUrl, UTXO utxo) {
        return Observable.create(e -> {
            // A disposed emitter skips the network call and emits nothing.
            if (e.isDisposed()) return;
            utxo.setRawData(getRawTransaction(client, apiUrl, utxo.getTxHash()));
            e.onNext(utxo);
            e.onComplete();
        });
    }

    /**
     * Returns zero whatever the account or token.
     */
    public static BigDecimal getDefaultBalance(QWAccount account, QWToken token) {
        return BigDecimal.ZERO;
    }

    /**
     * Turns the API's UTXO entries into UTXO rows owned by address. Each entry defaults to address
     * itself, path "0/0" and defaultScriptHex. When the entry names an address found in
     * addressObj, that address's path and script replace the defaults. An entry with a missing or
     * mistyped field is logged and skipped, so the list can be shorter than the array.
     */
    public static ArrayList<UTXO> parseUtxos(String address, JSONArray utxoArr, JSONObject addressObj, String defaultScriptHex) {
        ArrayList<UTXO> utxos = new ArrayList<UTXO>();
        int addressLen = utxoArr.length();
        if (addressLen <= 0) {
            return utxos;
        }
        for (int index=0; index < addressLen; ++ index) {
            try {
                JSONObject utxoObj = utxoArr.getJSONObject(index);
                String txHash = utxoObj.getString("transaction_hash");
                int txN = utxoObj.getInt("index");
                long value = utxoObj.getLong("value");
                String address2 = address, script = defaultScriptHex, path = "0/0";
                if (utxoObj.has("address")) {
                    address2 = utxoObj.getString("address");
                }
                if (addressObj != null && addressObj.has(address2)) {
                    JSONObject data = addressObj.getJSONObject(address2);
                    path = data.getString("path");
                    script = data.getString("script_hex");
                }
                long block_id = utxoObj.getLong("block_id");
                // The first argument is the same address the callers pass to deleteByKey before
                // saving. address2 is the address that holds the output.
                utxos.add(new UTXO(address, txHash, txN, value, address2, script, path, block_id, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return utxos;
    }

    /**
     * Sets direction, from, to and amount on tx. An input or output is own when its recipient is
     * in addressList2 or equals publicAddress. Entries of type nulldata, or without a recipient,
     * are skipped. Any own input makes the transaction a send; otherwise it is a receive.
     */
    public static void fillTransactionDetails(QWTransaction tx, JSONArray inputs, JSONArray outputs, long cost, HashSet<String> addressList2, String publicAddress) throws JSONException {

        long inAmount = 0l, outAmount = 0l, maxAmount = 0l;
        String fromAddress = "", toAddress = "", txFromAddress = "";

        int inLens = inputs.length();
        boolean hasInput = false;

        for (int inIndex = 0; inIndex < inLens; ++inIndex) {
            JSONObject obj = inputs.getJSONObject(inIndex);
            String type = obj.getString("type");

            if (TextUtils.equals(type, "nulldata")) {
                continue;
            }
            if (! obj.has("recipient")) {

                continue;
            }
            long value = obj.getLong("value");
            String address = obj.getString("recipient");
            if (addressList2.contains(address) || TextUtils.equals(publicAddress, address)) {
                hasInput = true;
                inAmount += value;
                // fromAddress is set to publicAddress, not to the matching derived address, so
                // every own input is shown under the account address.
                fromAddress = publicAddress;
            }
            // the largest input counts as the sender of a received transaction
            if (value > maxAmount) {
                maxAmount = value;
                txFromAddress = address;
            }

        }

        String selfAddress = "";
        String sendAddress = "";

        int outLens = outputs.length();
        for (int outIndex = 0; outIndex < outLens; ++outIndex) {
            JSONObject obj = outputs.getJSONObject(outIndex);
            String type = obj.getString("type");
            if (TextUtils.equals(type, "nulldata")) {
                continue;
            }
            if (! obj.has("recipient")) {
                continue;
            }
            long value = obj.getLong("value");
            String address = obj.getString("recipient");
            boolean isOutAmount = false;
            if (addressList2.contains(address) || TextUtils.equals(publicAddress, address)) {
                isOutAmount = true;
                outAmount += value;
                selfAddress = publicAddress;
            }

            // first foreign output of an outgoing transaction is the recipient
            if (hasInput && !isOutAmount) {
                if (TextUtils.isEmpty(sendAddress)) {
                    sendAddress = address;
                }
            }

        }
        if (hasInput){
            tx.setDirection("send");
            tx.setFrom(fromAddress);
            // A send whose outputs all go to own addresses is shown as a zero-amount transfer to
            // selfAddress.
            if (TextUtils.isEmpty(sendAddress)) {
                tx.setTo(selfAddress);
                tx.setAmount("0");
            } else {
                tx.setTo(sendAddress);
                // Example: own inputs 50000, own change 19000 and fee 1000 give 50000 - 19000 -
                // 1000 = 30000. A negative result falls back to the whole own input: 10000 - 9500
                // - 1000 = -500 becomes 10000.
                long sendAmount = inAmount - outAmount - cost;
                sendAmount = sendAmount < 0 ? inAmount : sendAmount;
                tx.setAmount(HexUtils.toHexString(new BigInteger(sendAmount + "")));
            }
        } else {
            tx.setDirection("receive");
            tx.setFrom(txFromAddress);
            tx.setTo(selfAddress);
            // A receive reports the sum of own outputs, with the largest input's address as
            // sender. to stays empty if no output was own.
            tx.setAmount(HexUtils.toHexString(new BigInteger(outAmount + "")));
        }
    }

    /**
     * Fetches the details for all hashes in one request and returns an array aligned with hashes:
     * slot i holds the transaction for hashes.get(i), or null when the response lacks that hash.
     * Returns null when the body or the data is missing; network, JSON and date-parse errors
     * propagate. Example: ["a","b"] becomes "a,b" on the plural dashboards/transactions path,
     * while a single hash uses dashboards/transaction.
     */
    public static QWTransaction[] parseTransactions(String apiUrl, OkHttpClient client, ArrayList<String> hashes, HashSet<String> addressList2, String publicAddress) throws Exception {
        StringBuilder sb = new StringBuilder();
        int size = hashes.size();
        for (int i = 0;i < size ;i ++ ){
            sb.append(hashes.get(i));
            if(i != size -1){
                sb.append(",");
            }
        }
        String urlTemp = "";
        if (hashes.size() == 1) {
            urlTemp = String.format("dashboards/transaction/%s?key=YOUR_API_KEY", sb.toString());
        } else {
            urlTemp = String.format("dashboards/transactions/%s?key=YOUR_API_KEY", sb.toString());
        }
        String url = apiUrl + urlTemp;

        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            String ret = response.body().string();

            JSONObject obj = new JSONObject(ret);
            if (obj.has("data")) {
                JSONObject resultObj = obj.getJSONObject("data");
                QWTransaction[] txArr = new QWTransaction[hashes.size()];

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Times from the API are parsed as UTC, independent of the device's zone, and
                // stored as hex milliseconds.
                SimpleTimeZone timeZone = new SimpleTimeZone(0, "UTC");
                formatter.setTimeZone(timeZone);


                size = hashes.size();
                for (int i = 0; i < size; i++) {
                    String hash = hashes.get(i);
                    if (! resultObj.has(hash)) {
                        continue;
                    }
                    JSONObject itemObj = resultObj.getJSONObject(hash);
                    QWTransaction tx = new QWTransaction();
                    JSONObject txObj = itemObj.getJSONObject("transaction");
                    tx.setTxId(hash);

                    String block_id = txObj.getString("block_id");
                    // block_id, the timestamp and the fee are re-encoded as hex strings with
                    // HexUtils before they are stored.
                    String blk = HexUtils.toHexString(new BigInteger(block_id));
                    tx.setBlock(blk);

                    String timestamp = txObj.getString("time");
                    Date date = formatter.parse(timestamp);
                    if (date != null)
                    tx.setTimestamp( HexUtils.toHexString(new BigInteger((date.getTime()) + "")));

                    String cost = txObj.getString("fee");
                    tx.setCost(HexUtils.toHexString(new BigInteger(cost)));

                    // block id -1 means the transaction is not confirmed yet
                    String status = "-1".equals(block_id) ? "false" : "true";
                    tx.setStatus(status);
                    // The fee is read again as a long for the amount arithmetic in
                    // fillTransactionDetails.
                    long fee = txObj.getLong("fee");

                    JSONArray inputs = itemObj.getJSONArray("inputs");

                    JSONArray outputs = itemObj.getJSONArray("outputs");

                    fillTransactionDetails(tx, inputs, outputs, fee, addressList2, publicAddress);

                    txArr[i] = tx;
                }
                return txArr;
            }

        }
        return null;
    }
}
