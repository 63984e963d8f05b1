package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.model.dapp.DappStoreChildFragment;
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
    private final MockWebServer server = new MockWebServer();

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
                if (request.getPath().startsWith("/1.1/classes/DAppS3?")) {
                    return new MockResponse().setBody("{\"results\":[{\"URL\":\"https://u.example\",\"name\":\"U\","
                            + "\"coinType\":99999999,\"networkId\":1,\"region\":\"NONE\",\"localization\":\"en\",\"categoriesNew\":[\"Utility\"]},"
                            + "{\"URL\":\"https://g.example\",\"name\":\"G\",\"coinType\":99999999,\"region\":\"NONE\","
                            + "\"localization\":\"en\",\"categoriesNew\":[\"Game\"]}]}");
                }
                return new MockResponse().setBody("{\"results\":[]}");
            }
        });
        server.start();
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        DAppFavoriteRepository favorites = new DAppFavoriteRepository(RuntimeEnvironment.getApplication());
        for (String url : new String[]{"https://qkc.example", "https://eth.example"}) {
            QWDApp dApp = new QWDApp();
            dApp.setUrl(url);
            dApp.setName(url);
            dApp.setCoinType(url.contains("qkc") ? 99999999 : 60);
            favorites.insert(new DAppFavorite(dApp));
        }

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

        DappStoreChildFragment page = null;
        for (Object child : store.getChildFragmentManager().getFragments()) {
            page = child instanceof DappStoreChildFragment ? (DappStoreChildFragment) child : page;
        }
        if (page == null) {
            page = (DappStoreChildFragment) store.pagerAdapter.getItem(0);
            store.getChildFragmentManager().beginTransaction().add(page, "page").commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (QWDApp item : page.apps) {
            names.add(item.getName());
        }
        assertEquals(List.of("U"), names);
    }
}
