/*
 * Robolectric tests for the market tab, coin search, coin detail and flash-news sharing, with
 * every network call answered by a MockWebServer. The dispatcher in serve chooses a canned reply
 * by request path. serve points the CoinGecko and feed URLs in AppConfig and the AVOSCloud server
 * at the mock server, and stop restores the values saved in configured when the instance was
 * built. Two fields change replies during a test: feedsDown turns every feed request into a 503,
 * and range is the body of the price-range request. Rx runs inline, and tests drain the main
 * looper with idle before reading the fragments' adapters.
 */
package com.brilefen.wallet.model.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVOSCloud;
import com.brilefen.wallet.R;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.detail.FlashShareActivity;
import com.brilefen.wallet.model.market.detail.InfoFragment;
import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;
import com.brilefen.wallet.model.market.market.MarketCoinSearchActivity;
import com.brilefen.wallet.model.transaction.TxWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.NewsReadHelper;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Quote rows for the two coins the server knows; every markets reply is built from these two
     * strings.
     */
    static final String BTC = "{\"id\":\"bitcoin\",\"symbol\":\"btc\",\"name\":\"Bitcoin\",\"image\":\"\",\"current_price\":50000,"
            + "\"market_cap_rank\":1,\"price_change_percentage_24h\":2.5}";
    static final String ETH = "{\"id\":\"ethereum\",\"symbol\":\"eth\",\"name\":\"Ethereum\",\"image\":\"\",\"current_price\":3000,"
            + "\"market_cap_rank\":2,\"price_change_percentage_24h\":-1.5}";

    MockWebServer server = new MockWebServer();
    /**
     * Volatile because MockWebServer calls the dispatcher on its own threads while the test thread
     * sets these fields.
     */
    volatile boolean feedsDown;
    /**
     * Six hourly points by default; the chart test replaces this with a body whose first price is
     * missing.
     */
    volatile String range = prices(6);
    /**
     * Read when the instance is built, before serve overwrites the settings, so that stop can put
     * them back.
     */
    final String[] configured = {AppConfig.coinGeckoUrl, AppConfig.coindeskFeedUrl, AppConfig.cryptoBriefingFeedUrl,
            AppConfig.cointelegraphFeedUrl, AppConfig.leanCloudUrl};
    Application app = RuntimeEnvironment.getApplication();

    /**
     * A one-item RSS feed whose link is built from the title, which lets the news test check the
     * opened URL.
     */
    static String rss(String title, String date) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>f</title><item><title>" + title
                + "</title><link>http://news/" + title + "</link><pubDate>" + date + "</pubDate></item></channel></rss>";
    }

    /**
     * Builds count points one hour apart, priced 3000, 3001 and so on; prices(2) gives
     * {"prices":[[1600000000000,3000],[1600003600000,3001]]}.
     */
    static String prices(int count) {
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < count; i++) {
            prices.append(i == 0 ? "" : ",").append("[").append(1600000000000L + i * 3600000L).append(",").append(3000 + i).append("]");
        }
        return "{\"prices\":[" + prices + "]}";
    }

    @Before
    public void serve() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Quotes by id: only the two known ids are answered, in the order requested, so an
                // unknown id is dropped from the reply.
                if (path.startsWith("/cg/coins/markets?vs_currency=usd&ids=")) {
                    String ids = request.getRequestUrl().queryParameter("ids");
                    List<String> quotes = new java.util.ArrayList<>();
                    for (String id : ids.split(",")) {
                        if (id.equals("ethereum") || id.equals("bitcoin")) {
                            quotes.add(id.equals("ethereum") ? ETH : BTC);
                        }
                    }
                    return new MockResponse().setBody("[" + String.join(",", quotes) + "]");
                } else if (path.startsWith("/cg/coins/markets?vs_currency=usd&order=market_cap_desc")) {
                    return new MockResponse().setBody("[" + BTC + "," + ETH + "]");
                } else if (path.startsWith("/cg/coins/ethereum/market_chart/range?vs_currency=usd&from=")) {
                    return new MockResponse().setBody(range);
                } else if (path.equals("/cg/coins/ethereum/market_chart?vs_currency=usd&days=max")) {
                    return new MockResponse().setBody(prices(9));
                } else if (path.startsWith("/cg/coins/ethereum?")) {
                    return new MockResponse().setBody("{\"id\":\"ethereum\",\"symbol\":\"eth\",\"name\":\"Ethereum\",\"market_cap_rank\":2,"
                            + "\"description\":{\"en\":\"Smart\\r\\ncontracts\"},\"links\":{\"homepage\":[\"https://ethereum.org\"]},"
                            + "\"market_data\":{\"current_price\":{\"usd\":3000},\"price_change_24h_in_currency\":{\"usd\":-45},"
                            + "\"price_change_percentage_24h_in_currency\":{\"usd\":-1.5}}}");
                } else if (path.startsWith("/lc/1.1/classes/MarketSearch")) {
                    return new MockResponse().setBody("{\"results\":[{\"id\":\"ethereum\",\"symbol\":\"ETH\",\"name\":\"Ethereum\"},"
                            + "{\"id\":\"bitcoin\",\"symbol\":\"BTC\",\"name\":\"Bitcoin\"}]}");
                } else if (path.startsWith("/lc/1.1/classes/Flash")) {
                    return new MockResponse().setBody("{\"results\":[{\"id\":\"f1\",\"title\":\"older\",\"text\":\"t1\",\"publishTime\":1700000000000,"
                            + "\"important\":true},{\"id\":\"f2\",\"title\":\"newer\",\"text\":\"t2\",\"publishTime\":1700003600000,\"important\":false}]}");
                } else if (path.startsWith("/rss/") && feedsDown) {
                    return new MockResponse().setResponseCode(503);
                } else if (path.equals("/rss/a")) {
                    // Each feed holds one item, dated so that b is newest and c is oldest.
                    return new MockResponse().setBody(rss("middle", "Tue, 02 Jan 2024 10:00:00 +0000"));
                } else if (path.equals("/rss/b")) {
                    return new MockResponse().setBody(rss("newest", "Wed, 03 Jan 2024 10:00:00 +0000"));
                } else if (path.equals("/rss/c")) {
                    return new MockResponse().setBody(rss("oldest", "Mon, 01 Jan 2024 10:00:00 +0000"));
                }
                // Any path not matched above gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // The URLs are taken after start, so they carry the port the server is using.
        server.start();
        AppConfig.coinGeckoUrl = server.url("/cg/").toString();
        AppConfig.coindeskFeedUrl = server.url("/rss/a").toString();
        AppConfig.cryptoBriefingFeedUrl = server.url("/rss/b").toString();
        AppConfig.cointelegraphFeedUrl = server.url("/rss/c").toString();
        // LeanCloud requests go under /lc, which matches the dispatcher's /lc/1.1/classes
        // prefixes.
        AVOSCloud.setServer(server.url("/lc").toString());
        TestWallets.runRxInline();
    }

    @After
    public void stop() throws Exception {
        TestWallets.closeDatabase();
        server.shutdown();
        AppConfig.coinGeckoUrl = configured[0];
        AppConfig.coindeskFeedUrl = configured[1];
        AppConfig.cryptoBriefingFeedUrl = configured[2];
        AppConfig.cointelegraphFeedUrl = configured[3];
        AVOSCloud.setServer(configured[4]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The market tab of the main screen, with a wallet so that the main screen stays open. */
    MarketFragment openMarket() {
        TestWallets.importMnemonic("pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showMarketTab();
        idle();
        return (MarketFragment) main.marketFragment;
    }

    /**
     * Returns the first child fragment of the given type; the market tab hosts its lists as child
     * fragments.
     */
    static <T extends Fragment> T child(MarketFragment market, Class<T> type) {
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void clickRow(RecyclerView list, int position, int viewId) {
        // Measuring and laying out make the list bind its rows, so
        // findViewHolderForAdapterPosition has a holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(viewId).performClick();
        idle();
    }

    static List<String> ids(List<Market> markets) {
        List<String> ids = new java.util.ArrayList<>();
        for (Market m : markets) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void allCoinsListedAndAStarredCoinJoinsFavourites() throws Exception {
        MarketFragment market = openMarket();
        MarketChildAllCoinsFragment all = child(market, MarketChildAllCoinsFragment.class);
        MarketChildFavoriteFragment favorites = child(market, MarketChildFavoriteFragment.class);
        // Same order as the server's market_cap_desc reply.
        assertEquals(List.of("bitcoin", "ethereum"), ids(all.adapter.getData()));

        // Row 1 is ethereum; starring it fills the favourites list at once, before any reload.
        clickRow(all.recyclerView, 1, R.id.market_item_button_favorite);
        assertEquals(List.of("ethereum"), ids(favorites.adapter.getData()));

        // the next load asks for the starred coins by id
        favorites.refreshUi();
        idle();
        assertEquals(List.of("ethereum"), ids(favorites.adapter.getData()));
        // The price comes from the ETH quote string, whose current_price is 3000.
        assertEquals("3000", favorites.adapter.getData().get(0).getCurrentPrice());

        // Tapping the star a second time removes the coin again.
        clickRow(all.recyclerView, 1, R.id.market_item_button_favorite);
        assertTrue(favorites.adapter.getData().isEmpty());
        assertEquals(android.view.View.VISIBLE, favorites.emptyView.getVisibility());
    }

    @Test
    public void feedsMergeNewestFirstAndOpenedNewsIsGrey() {
        MarketFragment market = openMarket();
        // Tab 2 hosts both the news and the flash fragments used by these tests.
        market.selectTab(2);
        idle();
        MarketChildNewsFragment news = child(market, MarketChildNewsFragment.class);
        List<com.brilefen.wallet.api.db.market.table.QWNews> items = news.newsAdapter.getData();
        // One item from each of the three feeds, merged and sorted by date rather than by feed
        // order.
        assertEquals(3, items.size());
        assertEquals("newest", items.get(0).getTitle());
        assertEquals("oldest", items.get(2).getTitle());

        RecyclerView list = news.getView().findViewById(R.id.market_more_recycler);
        // the row's own click goes through BaseQuickAdapter, which needs recyclerview 1.2 (see report)
        news.onItemClick(news.newsAdapter, null, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TxWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news/middle", opened.getStringExtra("key_url"));
        assertTrue(new NewsReadHelper(app).isRead(items.get(1).getNewsId()));
        // Lays out the list so that the row at position 1 exists and its text colour can be read.
        list.layout(0, 0, 1080, 1920);
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_item_title);
        assertEquals(ContextCompat.getColor(app, R.color.grey_999), title.getCurrentTextColor());

        // a refresh while the feeds are down keeps the news already loaded
        feedsDown = true;
        news.onRefreshNews();
        idle();
        assertEquals(3, news.newsAdapter.getData().size());
    }

    @Test
    public void aFavouriteMissingFromTheQuotesIsLeftOut() {
        // Favourites are stored directly, one of them for an id the server does not quote; each
        // double-brace Market sets only its id field.
        new unnamed.SymbolTracker(app).add(new com.brilefen.wallet.api.db.market.table.QWMarketFavorite(new Market() {{ id = "delisted"; }}));
        new unnamed.SymbolTracker(app).add(new com.brilefen.wallet.api.db.market.table.QWMarketFavorite(new Market() {{ id = "bitcoin"; }}));
        MarketFragment market = openMarket();
        MarketChildFavoriteFragment favorites = child(market, MarketChildFavoriteFragment.class);
        // The ids reply contains only bitcoin, so the unquoted favourite is left out rather than
        // shown empty.
        assertEquals(List.of("bitcoin"), ids(favorites.adapter.getData()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void flashNewsListedNewestFirstAndSharedAsAnImage() {
        MarketFragment market = openMarket();
        market.selectTab(2);
        idle();
        MarketChildFlashFragment flash = child(market, MarketChildFlashFragment.class);
        // f2 was published later, so newest-first puts it ahead of f1.
        assertEquals("newer", flash.flashAdapter.getData().get(0).getTitle());
        assertEquals(2, flash.flashAdapter.getData().size());

        clickRow(flash.recyclerView, 0, R.id.flash_item_share);
        Intent shareIntent = shadowOf(app).getNextStartedActivity();
        FlashShareActivity share = Robolectric.buildActivity(FlashShareActivity.class, shareIntent).setup().get();
        assertEquals("newer", share.titleView.getText().toString());
        Bitmap image = share.captureShareBitmap();
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        // Storage permissions are granted just before saving, after the bitmap check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.save_to_device).performClick();
        // Saving writes the image into a folder under the public Pictures directory; exactly one
        // non-empty file is expected.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QPocket").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void aChartWhoseFirstPriceIsMissingStaysEmpty() {
        // Only the first point has price 3000 (the others run from 3001 to 3005), so only its
        // price becomes null.
        range = prices(6).replace(",3000]", ",null]");
        Intent intent = new Intent(app, MarketCoinDetailsActivity.class).putExtra("key_coin", (android.os.Parcelable) new Market() {{ id = "ethereum"; }});
        MarketCoinDetailsActivity detail = Robolectric.buildActivity(MarketCoinDetailsActivity.class, intent).setup().get();
        idle();
        // All six points are still parsed, but the chart gets no data.
        assertEquals(6, detail.marketData.getCoinRange().getPrices().size());
        assertNull(detail.infoFragment.chart.data);
    }

    @Test
    public void searchOpensTheCoinDetailWithPriceAndChart() {
        MarketCoinSearchActivity search = Robolectric.buildActivity(MarketCoinSearchActivity.class).setup().get();
        // The search reply lists both coins for any query, yet only ethereum is shown, so the
        // results are filtered by the typed text.
        search.searchEdit.setText("eth");
        idle();
        assertEquals(List.of("ethereum"), ids(search.resultAdapter.getData()));

        search.openDetail(search.resultAdapter.getData().get(0));
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        MarketCoinDetailsActivity detail = Robolectric.buildActivity(MarketCoinDetailsActivity.class, detailIntent).setup().get();
        idle();
        assertNotNull(detail.marketData);
        assertEquals(6, detail.marketData.getCoinRange().getPrices().size());
        // The -1.5 change from the coin detail reply, shown with two decimals and a percent sign.
        assertEquals("-1.50%", detail.changeText.getText().toString());
        InfoFragment info = detail.infoFragment;
        assertNotNull(info.chart.data);
        // the whole history is asked for when its tab is chosen
        info.getView().findViewById(R.id.all).performClick();
        idle();
        // Nine points from the days=max reply, as opposed to the six points of the range.
        assertEquals(9, info.allData.getPrices().size());
        assertNotNull(info.chart.data);

        detail.favoriteButton.performClick();
        assertTrue(detail.isFavorite(detail.market));
        // Opening a result put it at the head of the search history.
        assertEquals("ethereum", search.history.get(0).getId());
    }
}
