/*
 * Builds a DAppListViewModel through the app's component graph, with LeanCloud pointed at a local
 * MockWebServer, and checks three lists. A category tab keeps only that category's coin type 60
 * DApps, sorted by order, and refreshes a stored favourite from the fetched data. A failed refresh
 * keeps the previous list, and the Hot tab queries its own class. The recent tab lists coin type
 * 60 DApps newest first.
 */
package com.brilefen.wallet.model.dapp.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.selmedex.qpocket.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.DAppFavoriteRepository;
import unnamed.DappStoreModule;
import unnamed.RecentDAppRepository;
import unnamed.TestWallets;

/** DApp store lists: a category tab read from LeanCloud, its cache, and the recent tab. */
@RunWith(RobolectricTestRunner.class)
public class DAppListViewModelTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private DAppListViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        TestWallets.runRxInline();
        server.start();
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        app = RuntimeEnvironment.getApplication();
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        // The view model comes from the factory of the store fragment's subcomponent, so it gets
        // the same dependencies it has on screen.
        viewModel = graph.new DappStoreChildFragmentSubcomponentImpl(new DappStoreModule(), null)
                .createViewModelFactory().create(DAppListViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    /**
     * Builds one result row with the fields the view model parses. The URL is also used as
     * objectId and name, and the icon URL is derived from it.
     */
    static JSONObject dApp(String url, String category, int coinType, int order) throws Exception {
        return new JSONObject().put("objectId", url).put("URL", url).put("name", url).put("iconURL", url + "/icon.png")
                .put("description", "about " + url).put("localization", "en").put("region", "NONE")
                .put("coinType", coinType).put("order", order).put("categoriesNew", new JSONArray().put(category));
    }

    private List<QWDApp> fetch(String category) {
        viewModel.fetchDAppList(2, category, true);
        // Idling runs the posted result, so getValue holds the new list.
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel.getDAppList().getValue();
    }

    private static List<String> urls(List<? extends Object> list) {
        List<String> urls = new ArrayList<>();
        for (Object item : list) {
            urls.add(item instanceof QWDApp ? ((QWDApp) item).getUrl() : ((QWRecentDApp) item).getUrl());
        }
        return urls;
    }

    @Test
    public void categoryTabListsItsEthDAppsInOrderAndSyncsFavourites() throws Exception {
        DAppFavoriteRepository favorites = new DAppFavoriteRepository(app);
        // A favourite for b is saved earlier with an old icon URL, to see whether the fetch
        // updates it.
        DAppFavorite stale = new DAppFavorite(viewModel.parseDApp(new com.avos.avoscloud.AVObject("DAppS3",
                dApp("https://b.example", "Game", 60, 2).put("iconURL", "old.png")), 60, "Game"));
        favorites.insert(stale);
        // Of the four rows, b and a are Game DApps with coin type 60, x is in another category and
        // q has another coin type, so only a and b should be listed.
        JSONArray results = new JSONArray()
                .put(dApp("https://b.example", "Game", 60, 2))
                .put(dApp("https://x.example", "Exchange", 60, 0))
                .put(dApp("https://a.example", "Game", 60, 1))
                .put(dApp("https://q.example", "Game", 99999999, 0));
        server.enqueue(new MockResponse().setBody(new JSONObject().put("results", results).toString()));

        // a has order 1 and b has order 2, so a comes first even though b came first in the reply.
        assertEquals(List.of("https://a.example", "https://b.example"), urls(fetch("Game")));
        String path = server.takeRequest().getPath();
        // Category tabs read the DAppS3 class.
        assertTrue(path, path.startsWith("/1.1/classes/DAppS3?"));
        // The favourite now carries the fetched icon URL instead of old.png.
        assertEquals("https://b.example/icon.png", favorites.findByUrl("https://b.example").getIconUrl());
    }

    @Test
    public void aFailedRefreshKeepsTheCachedListAndHotReadsItsOwnClass() throws Exception {
        server.enqueue(new MockResponse().setBody(new JSONObject().put("results",
                new JSONArray().put(dApp("https://h.example", "Hot", 60, 0))).toString()));
        assertEquals(List.of("https://h.example"), urls(fetch("Hot")));
        // Hot reads its own DAppS3Hot class rather than DAppS3.
        assertTrue(server.takeRequest().getPath().startsWith("/1.1/classes/DAppS3Hot?"));

        // The second fetch gets a server error, but the list still holds h from the first fetch.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(List.of("https://h.example"), urls(fetch("Hot")));
    }

    @Test
    public void recentTabListsTheChainsDAppsNewestFirst() {
        RecentDAppRepository recent = new RecentDAppRepository(app);
        for (String url : new String[]{"https://old.example", "https://qkc.example", "https://new.example"}) {
            QWRecentDApp dApp = new QWRecentDApp();
            dApp.setUrl(url);
            dApp.setName(url);
            dApp.setCoinType(url.contains("qkc") ? 99999999 : 60);
            recent.save(dApp);
            // Advances the main looper's clock by one second between saves, so the three entries
            // are saved at different times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        viewModel.fetchRecentDApps(2);
        shadowOf(Looper.getMainLooper()).idle();
        // new was saved last and old first; the qkc entry has another coin type and is left out.
        assertEquals(List.of("https://new.example", "https://old.example"), urls(viewModel.getRecentDApps().getValue()));
    }
}
