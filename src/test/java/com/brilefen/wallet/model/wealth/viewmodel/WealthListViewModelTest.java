package com.brilefen.wallet.model.wealth.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.selmedex.qpocket.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.TestWallets;
import unnamed.WealthModule;

/** The wealth store: products from LeanCloud by their order, with category and rate, pages, cache. */
@RunWith(RobolectricTestRunner.class)
public class WealthListViewModelTest {
    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private WealthListViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        TestWallets.runRxInline();
        server.start();
        // Both the app's setting and the AVOSCloud SDK must point at the mock, or the SDK's
        // requests go to its configured server.
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        viewModel = graph.new WealthStoreChildFragmentSubcomponentImpl(new WealthModule(), null)
                .createViewModelFactory().create(WealthListViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    /**
     * Builds products from order count down to 1, so a sorted result proves the list is ordered by
     * "order", not by the response. Orders 1 and 2 are Staking, the rest DeFi. The rate is order /
     * 2, e.g. order 3 gives 1.5.
     */
    private static String products(int count) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = count; i >= 1; i--) {
            results.put(new JSONObject().put("objectId", "w" + i).put("name", "P" + i).put("order", i)
                    .put("category", i <= 2 ? "Staking" : "DeFi").put("rate", i / 2.0).put("coinType", 60));
        }
        return new JSONObject().put("results", results).toString();
    }

    private static List<String> names(List<QWWealth> list) {
        List<String> names = new ArrayList<>();
        for (QWWealth wealth : list) {
            names.add(wealth.getName() + "/" + wealth.getCategory() + "/" + wealth.getRate());
        }
        return names;
    }

    @Test
    public void listsProductsInOrderThenTheNextPage() throws Exception {
        server.enqueue(new MockResponse().setBody(products(12)));
        viewModel.loadWealthList(false);
        // Results are posted to LiveData through the main looper, so it has to run before the
        // value is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> first = names(viewModel.getWealthList().getValue());
        // 12 products come back but only 10 are shown: the first page holds 10.
        assertEquals(10, first.size());
        assertEquals(List.of("P1/Staking/0.5", "P2/Staking/1.0", "P3/DeFi/1.5"), first.subList(0, 3));

        // The mock ignores any skip or limit and serves all 12 again. Only P11 and P12 may come
        // out for offset 10.
        server.enqueue(new MockResponse().setBody(products(12)));
        viewModel.loadNextPage(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P11/DeFi/5.5", "P12/DeFi/6.0"), names(viewModel.getNextPageList().getValue()));
    }

    @Test
    public void aFailedLoadShowsTheCachedProducts() throws Exception {
        server.enqueue(new MockResponse().setBody(products(2)));
        viewModel.loadWealthList(false);
        shadowOf(Looper.getMainLooper()).idle();

        server.enqueue(new MockResponse().setResponseCode(503));
        // Clears the earlier success, so the assertion below reads what the failed load posted.
        viewModel.getWealthList().setValue(null);
        viewModel.loadWealthList(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P1/Staking/0.5", "P2/Staking/1.0"), names(viewModel.getWealthList().getValue()));
        // The loading flag must drop back to false on failure as well as on success.
        assertEquals(Boolean.FALSE, viewModel.getLoading().getValue());
    }
}
