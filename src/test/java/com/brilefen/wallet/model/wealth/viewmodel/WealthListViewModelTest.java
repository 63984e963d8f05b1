/*
 * Tests the wealth-store view model against a MockWebServer that the app config and the AVOSCloud
 * SDK both point at. Each test queues JSON product results, triggers a load, then drains the main
 * looper so posted LiveData values land before they are read. The view model is built from a fresh
 * component graph only after the URLs are redirected, so its requests reach the mock server.
 * tearDown stops the server and closes the test database after every test.
 */
package com.brilefen.wallet.model.wealth.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wealth.WealthStoreChildFragment;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.TestWallets;
import unnamed.WealthModule;

/** The wealth store: products from LeanCloud by their order, with category and rate, pages, cache. */
@RunWith(RobolectricTestRunner.class)
public class WealthListViewModelTest {
    private final MockWebServer server = new MockWebServer();
    private WealthListViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        TestWallets.runRxInline();
        server.start();
        // server.start() must come before server.url(), and both the app config and the SDK take
        // the same base URL so every request in these tests is answered from the queue.
        AppConfig.leanCloudUrl = server.url("/").toString();
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        // The view model comes from the same subcomponent factory the app uses, so its
        // dependencies are the real ones rather than hand-made fakes.
        viewModel = graph.new WealthStoreChildFragmentSubcomponentImpl(new WealthModule(), null)
                .createViewModelFactory().create(WealthListViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestWallets.closeDatabase();
    }

    /**
     * Builds the results in descending order, so the ascending order the tests expect comes from
     * the view model. For count 3 this gives w3, w2, w1; i <= 2 is "Staking" and the rest "DeFi";
     * rate is i / 2.0, so P3 has 1.5.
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
            // A double rate prints with a decimal point, so P2's rate 2 / 2.0 appears as "1.0".
            names.add(wealth.getName() + "/" + wealth.getCategory() + "/" + wealth.getRate());
        }
        return names;
    }

    @Test
    public void listsProductsInOrderThenTheNextPage() throws Exception {
        server.enqueue(new MockResponse().setBody(products(12)));
        viewModel.loadWealthList(false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> first = names(viewModel.getWealthList().getValue());
        // Twelve products arrive but the first page holds only ten, sorted by order.
        assertEquals(10, first.size());
        assertEquals(List.of("P1/Staking/0.5", "P2/Staking/1.0", "P3/DeFi/1.5"), first.subList(0, 3));

        server.enqueue(new MockResponse().setBody(products(12)));
        // The mock returns all twelve again whatever paging the request asks for. The expected P11
        // and P12 therefore come from the view model keeping only what follows the first ten.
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
        // Clearing the value first proves the cached list is posted anew by the failed refresh,
        // rather than left over from the earlier successful load.
        viewModel.getWealthList().setValue(null);
        viewModel.loadWealthList(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P1/Staking/0.5", "P2/Staking/1.0"), names(viewModel.getWealthList().getValue()));
        // Loading must end as FALSE even though the 503 made the request fail.
        assertEquals(Boolean.FALSE, viewModel.getLoading().getValue());
    }

    /** A product the server gives no category shows in the wealth tab under an empty sticky header. */
    @Test
    public void aProductWithoutCategoryShowsUnderAnEmptyHeader() throws Exception {
        TestWallets.importMnemonic("pass1234");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any request whose third path segment is "Wealth" gets the one product with no
                // category field. Every other request gets an empty results array.
                return new MockResponse().setBody("{\"results\":[" + ("Wealth".equals(request.getRequestUrl().pathSegments().get(2))
                        ? "{\"objectId\":\"w1\",\"name\":\"P1\",\"order\":1,\"coinType\":60}" : "") + "]}");
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup and again after the tab switch lets the fragment transactions and the
        // load they start finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        main.tabs.check(R.id.tab_wealth);
        shadowOf(Looper.getMainLooper()).idle();

        WealthStoreChildFragment page = (WealthStoreChildFragment) main.wealthFragment.getChildFragmentManager().getFragments().get(0);
        assertEquals(1, page.recyclerView.getChildCount());
        assertEquals("P1", ((TextView) page.recyclerView.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The missing category reaches the header as an empty string, not as a null or placeholder
        // text.
        assertEquals("", ((TextView) page.sectionDecoration.getHeaderView(page.recyclerView, 0)).getText().toString());
    }
}
