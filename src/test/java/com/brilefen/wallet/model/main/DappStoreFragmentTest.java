/*
 * Drives the wallet's main screen under Robolectric to its DApp tab and checks what the store
 * fragment shows, with a MockWebServer answering as LeanCloud. Each test imports the same mnemonic
 * wallet and points both AppConfig.leanCloudUrl and the AVOSCloud client at the server. It then
 * builds MainActivity, idles the main looper, switches to the DApp tab and idles again before
 * reading the fragment's adapters. The first test scripts its own dispatcher and seeds favourites
 * in the database; the others go through openStore, which maps each LeanCloud class name to a
 * canned results array. tearDown shuts the server and closes the test database after every test.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.model.dapp.DappStoreChildFragment;
import com.brilefen.wallet.model.dapp.DappStorePublicSaleFragment;
import com.selmedex.qpocket.R;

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
import unnamed.DAppFavoriteRepository;
import unnamed.TestWallets;

/** The DApp tab of a QuarkChain wallet: its favourites row and its Utility page from LeanCloud. */
@RunWith(RobolectricTestRunner.class)
public class DappStoreFragmentTest {
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server and start()
     * never meets one already started.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Runs after each test, failed ones included, so the next test starts with a free server and a
     * closed database.
     */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    @Test
    public void showsTheChainsFavouritesAndItsUtilityDApps() throws Exception {
        TestWallets.importMnemonic("pass1234");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the DAppS3 query gets apps, both with coinType 99999999: U in Utility with
                // networkId 1, and G in Game without a networkId. The assertions below expect only
                // a Utility page, so G makes no page.
                if (request.getPath().startsWith("/1.1/classes/DAppS3?")) {
                    return new MockResponse().setBody("{\"results\":[{\"URL\":\"https://u.example\",\"name\":\"U\","
                            + "\"coinType\":99999999,\"networkId\":1,\"region\":\"NONE\",\"localization\":\"en\",\"categoriesNew\":[\"Utility\"]},"
                            + "{\"URL\":\"https://g.example\",\"name\":\"G\",\"coinType\":99999999,\"region\":\"NONE\","
                            + "\"localization\":\"en\",\"categoriesNew\":[\"Game\"]}]}");
                }
                // Every other class answers with an empty results array, so its part of the store
                // stays empty.
                return new MockResponse().setBody("{\"results\":[]}");
            }
        });
        server.start();
        // Set before MainActivity is built so that the store's requests reach this server.
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        DAppFavoriteRepository favorites = new DAppFavoriteRepository(RuntimeEnvironment.getApplication());
        // The two favourites differ by coin type, 99999999 for the QuarkChain one and 60 for the
        // other; the assertion below expects only the first to be shown.
        for (String url : new String[]{"https://qkc.example", "https://eth.example"}) {
            QWDApp dApp = new QWDApp();
            dApp.setUrl(url);
            dApp.setName(url);
            dApp.setCoinType(url.contains("qkc") ? 99999999 : 60);
            favorites.insert(new DAppFavorite(dApp));
        }

        // setup() brings the activity to resumed; each idle lets work posted to the main looper
        // finish, the second one after the tab switch so the fragment's loads deliver.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.tabs.check(R.id.tab_dapp);
        shadowOf(Looper.getMainLooper()).idle();
        DappStoreFragment store = (DappStoreFragment) main.dappFragment;
        List<String> urls = new ArrayList<>();
        for (DAppFavorite favorite : store.favoriteAdapter.getData()) {
            urls.add(favorite.getUrl());
        }
        assertEquals(List.of("https://qkc.example"), urls);
        assertEquals(List.of("Utility"), store.pagerAdapter.keys);

        // Under Robolectric the ViewPager may not have attached a page; this loop keeps the last
        // DappStoreChildFragment among the store's children, if there is one.
        DappStoreChildFragment page = null;
        for (Object child : store.getChildFragmentManager().getFragments()) {
            page = child instanceof DappStoreChildFragment ? (DappStoreChildFragment) child : page;
        }
        // With none attached, page 0 is taken from the pager adapter and added with commitNow so
        // its lifecycle runs and it loads its apps before the idle.
        if (page == null) {
            page = (DappStoreChildFragment) store.pagerAdapter.getItem(0);
            store.getChildFragmentManager().beginTransaction().add(page, "page").commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (QWDApp item : page.apps) {
            names.add(item.getName());
        }
        // Only U, the Utility app, is on that page.
        assertEquals(List.of("U"), names);
    }

    /** Opens the DApp tab of a QuarkChain wallet, LeanCloud answering each class with its results. */
    private DappStoreFragment openStore(java.util.Map<String, String> classes) throws Exception {
        TestWallets.importMnemonic("pass1234");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // For a path such as /1.1/classes/BannerApp the segments are 1.1, classes and
                // BannerApp, so index 2 is the class name.
                String name = request.getRequestUrl().pathSegments().get(2);
                // A class missing from the map joins in an empty string, giving an empty results
                // array.
                return new MockResponse().setBody("{\"results\":[" + classes.getOrDefault(name, "") + "]}");
            }
        });
        server.start();
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.tabs.check(R.id.tab_dapp);
        shadowOf(Looper.getMainLooper()).idle();
        // Returned after both idles, with its loads already delivered.
        return (DappStoreFragment) main.dappFragment;
    }

    /** The banners are asked for by the chain's coin type (99999999 for QuarkChain), not its account type. */
    @Test
    public void showsTheBannersOfTheChainsCoinType() throws Exception {
        DappStoreFragment store = openStore(java.util.Map.of("BannerApp",
                "{\"name\":\"Q\",\"coinType\":99999999,\"order\":1},{\"name\":\"One\",\"coinType\":1,\"order\":2}"));
        // Of the two banners only the one with coinType 99999999 stays; the one with coinType 1 is
        // dropped.
        assertEquals(1, store.bannerAdapter.banners.size());
        assertEquals("Q", store.bannerAdapter.banners.get(0).getName());
    }

    /** On the network with public sales (255) the public-sale tab lists LeanCloud's PublicSale list. */
    @Test
    public void thePublicSaleTabListsTheSales() throws Exception {
        // AppConfig.networkId is static and shared by all tests, so it is saved here and put back
        // in finally even when an assertion fails.
        java.math.BigInteger networkId = AppConfig.networkId;
        AppConfig.networkId = java.math.BigInteger.valueOf(255);
        try {
            DappStoreFragment store = openStore(java.util.Map.of("PublicSale", "{\"address\":\"0x4fd2\",\"symbol\":\"abc\","
                    + "\"name\":\"ABC\",\"decimals\":\"18\",\"type\":1,\"isNative\":1,\"buyRate\":\"1000\","
                    + "\"availability\":\"0x3635c9adc5dea00000\",\"startTime\":1577836800000,\"endTime\":1893456000000}"));
            // On this network the store gets a second page after Utility.
            assertEquals(List.of("Utility", "Public-Sale"), store.pagerAdapter.keys);
            // Page 1 is added by hand with commitNow so it loads the PublicSale results before the
            // idle.
            DappStorePublicSaleFragment page = (DappStorePublicSaleFragment) store.pagerAdapter.getItem(1);
            store.getChildFragmentManager().beginTransaction().add(page, "sale").commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            // The one PublicSale entry becomes one item, its token named ABC and its buy rate kept
            // as the string 1000.
            assertEquals(1, page.scales.size());
            assertEquals("ABC", page.scales.get(0).getToken().getName());
            assertEquals("1000", page.scales.get(0).getBuyRate());
        } finally {
            AppConfig.networkId = networkId;
        }
    }
}
