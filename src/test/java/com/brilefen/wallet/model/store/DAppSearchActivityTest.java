/*
 * Starts DAppSearchActivity against a mock LeanCloud REST server that serves one list of
 * hot-search entries and one list of all DApps, then reads the screen's tag list and suggestion
 * adapter. The dispatcher answers by the class named in the request path, so the activity's two
 * queries each get fixed JSON results and any other request gets a 404. The server URL is set in
 * AppConfig and AVOSCloud before the activity is built, because the hot searches are read right
 * after setup and one idle of the main looper.
 */
package com.brilefen.wallet.model.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.table.QWDApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.TestWallets;

/** DApp search: hot searches of the account's chain, most opened first, and suggestions by name or URL. */
@RunWith(RobolectricTestRunner.class)
public class DAppSearchActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The server and the database are closed after each test so the next one starts over.
        server.shutdown();
        TestWallets.closeDatabase();
    }

    /**
     * Builds a row in the shape of a LeanCloud query result; the name also serves as objectId, so
     * names here act as ids.
     */
    static JSONObject dApp(String name, String url, int coinType) throws Exception {
        return new JSONObject().put("objectId", name).put("name", name).put("URL", url).put("coinType", coinType);
    }

    @Test
    public void showsHotSearchesAndSuggestsTheChainsDAppsByNameOrUrl() throws Exception {
        TestWallets.runRxInline();
        // With the ETH address given as the account, only the coinType 60 entries qualify: HotQkc
        // drops out despite its count of 20, and HotDex (9) comes before HotSwap (5), which gives
        // the order asserted below.
        JSONArray hot = new JSONArray().put(dApp("HotSwap", "https://hs.example", 60).put("hotCount", 5))
                .put(dApp("HotDex", "https://hd.example", 60).put("hotCount", 9))
                .put(dApp("HotQkc", "https://hq.example", 99999999).put("hotCount", 20));
        // Against "swap", Uniswap matches by name, Kitties only by its URL, SwapQkc is on the
        // other chain and Other matches neither, so the suggestions are Uniswap then Kitties in
        // list order.
        JSONArray all = new JSONArray().put(dApp("Uniswap", "https://app.uniswap.org", 60))
                .put(dApp("SwapQkc", "https://swap.qkc.example", 99999999))
                .put(dApp("Kitties", "https://swap.kitties.example", 60))
                .put(dApp("Other", "https://other.example", 60));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The path still carries the query string, so a prefix match up to "?" tells which
                // class was queried.
                JSONArray results = path.startsWith("/1.1/classes/DAppHotSearch?") ? hot
                        : path.startsWith("/1.1/classes/DAppS3?") ? all : null;
                return results == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody("{\"results\":" + results + "}");
            }
        });
        server.start();
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DAppSearchActivity.class)
                .putExtra("has_wallet", true)
                .putExtra("key_token_address", "0x9858effd232b4033e47d90003d41ec34ecaeda94");
        DAppSearchActivity activity = Robolectric.buildActivity(DAppSearchActivity.class, intent).setup().get();
        // Runs the work posted to the main thread so the tags hold the hot searches before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tags = new ArrayList<>();
        activity.historyTags.forEach(tag -> tags.add(tag.getData().getName()));
        assertEquals(List.of("HotDex", "HotSwap"), tags);

        activity.searchEditText.setText("swap");
        // Idles again so what the text change posted to the main thread runs before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (QWDApp app : activity.suggestionAdapter.getData()) {
            names.add(app.getName());
        }
        assertEquals(List.of("Uniswap", "Kitties"), names);
    }
}
