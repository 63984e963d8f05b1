/*
 * Loads and publishes the market screens' data: market lists, coin details, price charts, news and
 * flash items. Each public load method first cancels any earlier request under its string key. It
 * then builds an RxJava Single that does blocking HTTP, AVQuery or RSS work on a new thread and
 * hands the result on the main thread to a small poster method that writes one of the LiveData
 * fields. Most failures go to a fallback poster that emits an empty list, null, or data cached by
 * NewsDao or FlashDao. Market and chart data come from the coin API at AppConfig.coinGeckoUrl, and
 * favourite coin ids stored through SymbolTracker decide which markets loadFavoriteMarkets
 * requests.
 */
package com.brilefen.wallet.model.market.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilefen.wallet.api.db.market.table.QWFlash;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.api.db.market.table.QWNews;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.market.bean.Coin;
import com.brilefen.wallet.model.market.bean.Description;
import com.brilefen.wallet.model.market.bean.Links;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.CoinDetail;
import unnamed.CoinRange;
import unnamed.DateUtils;
import unnamed.FlashDao;
import unnamed.HttpClientProvider;
import unnamed.NewsDao;
import unnamed.RssCallback;
import unnamed.RssItem;
import unnamed.RssReader;
import unnamed.SymbolTracker;

public class MarketViewModel extends BaseAndroidViewModel {
    /**
     * Stays null until loadFavoriteDApps posts a list; addFavoriteMarkets only edits the list
     * object already held here and does nothing while it is null.
     */
    public MutableLiveData<List<QWMarketFavorite>> favorites = new MutableLiveData<>();
    /**
     * The SingleLiveEvent fields carry the results of refreshes, searches, later pages and chart
     * ranges, while the MutableLiveData fields hold the favourites, the coin detail and the first
     * pages of flash and news items.
     */
    public SingleLiveEvent<ArrayList<Market>> refreshMarkets = new SingleLiveEvent<>();
    public SingleLiveEvent<ArrayList<Market>> favoriteMarkets = new SingleLiveEvent<>();
    public SingleLiveEvent<ArrayList<Market>> searchResults = new SingleLiveEvent<>();
    public MutableLiveData<CoinDetail> coinDetail = new MutableLiveData<>();
    public SingleLiveEvent<CoinRange> coinRange = new SingleLiveEvent<>();
    public MutableLiveData<List<QWFlash>> flashNews = new MutableLiveData<>();
    public SingleLiveEvent<List<QWFlash>> flashResults = new SingleLiveEvent<>();
    public MutableLiveData<List<QWNews>> newsNews = new MutableLiveData<>();
    public SingleLiveEvent<List<QWNews>> newsResults = new SingleLiveEvent<>();

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    public MarketViewModel(@NonNull Application application) {
        super(application);
        // unused live events
        new SingleLiveEvent<>();
        new SingleLiveEvent<>();
    }

    /**
     * Reads the stored favourites off the main thread and posts them to favorites; errors are
     * dropped, so favorites keeps its earlier value when the read fails.
     */
    public void loadFavoriteDApps() {
        disposeByKey("getFavoriteDAppList");
        addNamedDisposable("getFavoriteDAppList", Single.fromCallable(() -> {
            final SymbolTracker tracker = new SymbolTracker(getApplication());
            return tracker.getFavorites();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postFavorites, e -> {
                }));
    }

    /**
     * Builds a Coin from one coin's detail JSON, looked up by the market's id; symbol, name and
     * image for the Market part are copied from curr rather than from the response. The Single
     * fails when the body is missing or empty, because fromCallable does not accept a null result,
     * or when a required key such as id or market_cap_rank is absent, because getString then
     * throws.
     */
    public final Single<Coin> fetchCoin(Market curr) {
        final String id = curr.getId();
        final String symbol = curr.getSymbol();
        final String name = curr.getName();
        final String image = curr.getImage();

        return Single.fromCallable(() -> {
            String url;
            url = String.format(AppConfig.coinGeckoUrl + "coins/%s?tickers=false&market_data=true&community_data=false&developer_data=false&sparkline=false", id);
            Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.body() != null) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    Coin coin = new Coin();

                    JSONObject resultObj = new JSONObject(result);
                    coin.setId(resultObj.getString("id"));
                    coin.setSymbol(resultObj.getString("symbol"));
                    coin.setName(resultObj.getString("name"));
                    coin.setMarketCapRank(resultObj.getString("market_cap_rank"));

                    Description description = new Description();
                    if (resultObj.has("description")) {
                        String descStr = resultObj.getString("description");
                        // getString on the nested description object serialises it back to JSON
                        // text, where a carriage return and line feed show up as the escaped text
                        // \r\n; the regex matches that escaped form and swaps it for <br /> before
                        // the text is parsed again.
                        descStr = descStr.replaceAll("(\\\\r\\\\n)", "<br />");
                        JSONObject jsonObject = new JSONObject(descStr);
                        if (jsonObject.has("en")) {
                            description.setEn(jsonObject.getString("en"));
                        }
                        if (jsonObject.has("zh")) {
                            description.setZh(jsonObject.getString("zh"));
                        }
                        if (jsonObject.has("ko")) {
                            description.setKo(jsonObject.getString("ko"));
                        }
                    }

                    coin.setDescription(description);


                    Links links = new Links();
                    if (resultObj.has("links")) {
                        JSONObject linksObj = resultObj.getJSONObject("links");

                        if (linksObj.has("homepage")) {
                            // Only the first homepage entry is kept; an empty homepage array makes
                            // getString(0) throw and fails the whole Single.
                            links.setHomepage(linksObj.getJSONArray("homepage").getString(0));
                        }

                        if (linksObj.has("twitter_screen_name")) {
                            links.setTwitter(linksObj.getString("twitter_screen_name"));
                        }

                        if (linksObj.has("facebook_username")) {
                            links.setFacebook(linksObj.getString("facebook_username"));
                        }

                        if (linksObj.has("telegram_channel_identifier")) {
                            links.setTelegram(linksObj.getString("telegram_channel_identifier"));
                        }
                    }
                    coin.setLinks(links);

                    Market market = new Market();
                    // The Market is filled only when market_data is present; otherwise the Coin
                    // gets an empty Market with no id, name or price.
                    if (resultObj.has("market_data")) {
                        market.setId(id);
                        market.setName(name);
                        market.setSymbol(symbol);
                        market.setImage(image);

                        // Price, cap, volume, high, low and 24h change blocks are objects keyed by
                        // currency code, so each lookup uses the code chosen in AppPrefs; a block
                        // without that code leaves its field unset instead of failing.
                        final String currencyType = AppPrefs.getCurrency(getApplication());

                        JSONObject marketObj = resultObj.getJSONObject("market_data");

                        if (marketObj.has("current_price")) {
                            JSONObject priceObj = marketObj.getJSONObject("current_price");
                            if (priceObj.has(currencyType)) {
                                market.setCurrentPrice(priceObj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("market_cap")) {
                            JSONObject marketCapObj = marketObj.getJSONObject("market_cap");
                            if (marketCapObj.has(currencyType)) {
                                market.setMarketCap(marketCapObj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("market_cap_rank")) {
                            market.setMarketCapRank(marketObj.getString("market_cap_rank"));
                        }

                        if (marketObj.has("total_volume")) {
                            JSONObject totalVolumeObj = marketObj.getJSONObject("total_volume");
                            if (totalVolumeObj.has(currencyType)) {
                                market.setTotalVolume(totalVolumeObj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("high_24h")) {
                            JSONObject highObj = marketObj.getJSONObject("high_24h");
                            if (highObj.has(currencyType)) {
                                market.setHigh24h(highObj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("low_24h")) {
                            JSONObject lowObj = marketObj.getJSONObject("low_24h");
                            if (lowObj.has(currencyType)) {
                                market.setLow24h(lowObj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("price_change_24h_in_currency")) {
                            JSONObject priceChange24Obj = marketObj.getJSONObject("price_change_24h_in_currency");
                            if (priceChange24Obj.has(currencyType)) {
                                market.setPriceChange24h(priceChange24Obj.getString(currencyType));
                            }
                        }

                        if (marketObj.has("price_change_percentage_24h_in_currency")) {
                            JSONObject priceChangePercent24Obj = marketObj.getJSONObject("price_change_percentage_24h_in_currency");
                            if (priceChangePercent24Obj.has(currencyType)) {
                                market.setPriceChangePercentage24h(priceChangePercent24Obj.getString(currencyType));
                            }
                        }

                        // Supply values are plain numbers rather than per-currency objects, so
                        // they are read directly and getString gives their text form.
                        if (marketObj.has("circulating_supply")) {
                            market.setCirculatingSupply(marketObj.getString("circulating_supply"));
                        }

                        if (marketObj.has("total_supply")) {
                            market.setTotalSupply(marketObj.getString("total_supply"));
                        }

                        if (marketObj.has("max_supply")) {
                            market.setMaxSupply(marketObj.getString("max_supply"));
                        }
                    }
                    coin.setMarket(market);
                    return coin;
                }
            }
            return null;
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Turns the stored favourites into one comma-separated id list and fetches all of their market
     * rows in a single request.
     */
    public void loadFavoriteMarkets() {
        disposeByKey("getFavoriteMarketList");
        addNamedDisposable("getFavoriteMarketList", Single.fromCallable(() -> {
            final SymbolTracker tracker = new SymbolTracker(getApplication());
            List<QWMarketFavorite> symbols = tracker.getFavorites();

            String arg = "";
            if (symbols != null && !symbols.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int symbolCount = symbols.size();
                // For coin ids bitcoin and ethereum the loop builds bitcoin,ethereum, adding a
                // comma after every id except the last.
                for (int i = 0; i < symbolCount; i++) {
                    sb.append(symbols.get(i).getCoinId());
                    if (i != symbolCount - 1) {
                        sb.append(",");
                    }
                }
                arg = sb.toString();
            }

            if (!TextUtils.isEmpty(arg)) {
                return fetchMarketsByIds(arg);
            }

            // With no favourites the callable returns null, which RxJava treats as an error, so
            // the error handler posts an empty list to favoriteMarkets.
            return null;
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFavoriteMarketsLoaded, e -> {
                    emitEmptyFavoriteMarkets();
                }));
    }

    /**
     * Loads price points for one coin in the AppPrefs currency; -1 for both from and to asks for
     * the full history, and any other pair asks for that range. loadCoinDetail passes Unix
     * seconds, for example from = now - 86400 and to = now for the last day.
     */
    public final Single<CoinRange> fetchMarketChart(String id, long from, long to) {
        return Single.fromCallable(() -> {
            String url;
            final String currencyType = AppPrefs.getCurrency(getApplication());
            if (from == -1 && to == -1) {
                url = String.format(AppConfig.coinGeckoUrl + "coins/%s/market_chart?vs_currency=%s&days=max", id, currencyType);
            } else {
                url = String.format(AppConfig.coinGeckoUrl + "coins/%s/market_chart/range?vs_currency=%s&from=%s&to=%s", id, currencyType, from, to);
            }
            Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.body() != null) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    CoinRange coinRange = new CoinRange();
                    JsonObject resultObj = new JsonParser().parse(result).getAsJsonObject();
                    JsonArray infoObj = resultObj.getAsJsonArray("prices");
                    // Each prices entry is read as a String array whose first element serves as
                    // the timestamp for from and to below.
                    ArrayList<String[]> list = new ArrayList<>();
                    Gson gson = new Gson();
                    for (JsonElement o : infoObj) {
                        String[] item = gson.fromJson(o, String[].class);
                        list.add(item);
                    }
                    coinRange.setPrices(list);

                    // from and to come from the first and last returned points, so they reflect
                    // the data actually received; with no points both stay unset.
                    if (!list.isEmpty()) {
                        coinRange.setFrom(Long.parseLong(list.get(0)[0]));
                        coinRange.setTo(Long.parseLong(list.get(list.size() - 1)[0]));
                    }
                    return coinRange;
                }
            }
            return null;
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Reads one page of ten News objects, newest publishTime first, so skip 0, 10 and 20 give
     * pages one, two and three. A failed query is only printed and leaves objects null, so a
     * failure and an empty page both return null, which subscribers receive as an error. No
     * scheduler is set here; refreshNews and refreshNewsPage add subscribeOn.
     */
    public final Single<ArrayList<QWNews>> fetchNewsFromCloud(int skip) {
        return Single.fromCallable(() -> {
            AVQuery<AVObject> query = new AVQuery<>("News");
            query.orderByDescending("publishTime");
            query.limit(10);
            query.skip(skip);

            List<AVObject> objects = null;
            try {
                objects = query.find();
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<QWNews> list = null;
            if (objects != null && !objects.isEmpty()) {
                list = new ArrayList<>();
                for (AVObject object : objects) {
                    QWNews news = new QWNews();
                    news.setNewsId(object.getString("id"));
                    news.setTitle(object.getString("title"));
                    news.setIcon(object.getString("cover"));
                    news.setPublishTime(object.getLong("publishTime"));
                    news.setLink(object.getString("link"));
                    // Tag 0 marks cloud news; fetchRssNews gives feed items 1, 2 or 3.
                    news.setTag(0);
                    list.add(news);
                }
                // Only the first page is cached, saved with true, the same flag loadCachedNews
                // passes when cloud news is enabled; later pages are shown but not stored.
                if (skip == 0) {
                    NewsDao dao = new NewsDao(getApplication());
                    dao.saveNews(true, list);
                }
            }
            return list;
        });
    }


    public SingleLiveEvent<ArrayList<Market>> getRefreshMarkets() {
        return refreshMarkets;
    }

    /**
     * Requests the first 250 coins ordered by market cap, priced in the AppPrefs currency, and
     * maps each array entry to a Market with Gson; a missing or empty body yields null, which
     * refreshMarketList receives as an error.
     */
    public final Single<ArrayList<Market>> fetchMarketList() {
        return Single.fromCallable(() -> {
            final String currencyType = AppPrefs.getCurrency(getApplication());
            String url = String.format(AppConfig.coinGeckoUrl + "coins/markets?vs_currency=%s&order=market_cap_desc&per_page=250&page=1&sparkline=false", currencyType);
            Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.body() != null) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    JsonArray resultObj = new JsonParser().parse(result).getAsJsonArray();
                    ArrayList<Market> list = new ArrayList<>();
                    Gson gson = new Gson();
                    for (JsonElement o : resultObj) {
                        Market item = gson.fromJson(o, Market.class);
                        list.add(item);
                    }
                    return list;
                }
            }
            return null;
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Reloads the first flash page; on any error, including the null returned for an empty page,
     * it falls back to the flashes FlashDao saved on an earlier successful refresh.
     */
    public void refreshFlash() {
        disposeByKey("refreshFLash");
        addNamedDisposable("refreshFLash", fetchFlash(0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshFlashLoaded, e -> {
                    emitEmptyFlash();
                }));
    }

    /**
     * Runs synchronously on the caller's thread and lets IOException from the HTTP call escape, so
     * loadFavoriteMarkets and searchMarkets call it inside their background callables. arg is a
     * comma-separated id list inserted into the URL as given; the result has one Market per array
     * entry, or is null for a missing or empty body.
     */
    public final ArrayList<Market> fetchMarketsByIds(final String arg) throws IOException {
        String url;
        final String currencyType = AppPrefs.getCurrency(getApplication());
        url = String.format(AppConfig.coinGeckoUrl + "coins/markets?vs_currency=%s&ids=%s&sparkline=false", currencyType, arg);
        Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute();
        if (response.body() != null) {
            String result = response.body().string();
            if (!TextUtils.isEmpty(result)) {
                JsonArray arr = new JsonParser().parse(result).getAsJsonArray();
                ArrayList<Market> items = new ArrayList<>();
                Gson gson = new Gson();
                for (JsonElement item : arr) {
                    Market favorite = gson.fromJson(item, Market.class);
                    items.add(favorite);
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Posts the flashes cached by FlashDao to flashNews, as the fallback used when refreshFlash
     * fails.
     */
    public final void emitEmptyFlash() {
        FlashDao dao = new FlashDao(getApplication());
        List<QWFlash> flashes = dao.getFlashes();
        flashNews.postValue(flashes);
    }


    /**
     * Chooses the source from the channel setting: cloud news is paged by skip, while the RSS path
     * ignores skip and always loads all three feeds. Each feed Single runs on its own new thread
     * and zip waits for all three before merging. The merged, time-sorted list is saved with
     * saveNews(false, ...), the flag loadCachedNews uses when cloud news is off.
     */
    public final Single<ArrayList<QWNews>> fetchNews(int skip) {
        if (ChannelUtils.isCloudNewsEnabled(getApplication())) {
            return fetchNewsFromCloud(skip);
        } else {
            return Single.zip(fetchCointelegraphNews(), fetchCryptoBriefingNews(), fetchCoindeskNews(), (v1, v2, v3) -> {
                ArrayList<QWNews> list = new ArrayList<>();
                list.addAll(v1);
                list.addAll(v2);
                list.addAll(v3);
                // newest first
                Collections.sort(list, (lhs, rhs) -> {
                    Long t1 = lhs.getPublishTime();
                    // Comparing rhs to lhs reverses the natural order, so an item with publish
                    // time 200 sorts before one with 100.
                    return Long.valueOf(rhs.getPublishTime()).compareTo(t1);
                });

                NewsDao dao = new NewsDao(getApplication());
                dao.saveNews(false, list);

                return list;
            });
        }
    }

    public final void onRefreshFlashLoaded(ArrayList<QWFlash> list) {
        flashNews.postValue(list);
    }

    /**
     * Wraps the blocking fetchRssNews in a Single on a new thread, because that method waits on a
     * latch until the feed callback fires; items from this feed get tag 1.
     */
    public final Single<ArrayList<QWNews>> fetchCoindeskNews() {
        return Single.fromCallable(() -> {
            final String url = AppConfig.coindeskFeedUrl;
            return fetchRssNews(url);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Uses the key refreshNews, shared with refreshNewsPage, so starting either replaces a pending
     * call of the other. On error, including an empty cloud page, cached news is posted instead.
     */
    public void refreshNews() {
        disposeByKey("refreshNews");
        addNamedDisposable("refreshNews", fetchNews(0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNewsLoaded, e -> {
                    loadCachedNews();
                }));
    }

    /**
     * Same wrapping as fetchCoindeskNews for AppConfig.cointelegraphFeedUrl; its items get tag 3.
     */
    public final Single<ArrayList<QWNews>> fetchCointelegraphNews() {
        return Single.fromCallable(() -> {
            final String url = AppConfig.cointelegraphFeedUrl;
            return fetchRssNews(url);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Reads the cache for the source currently selected, passing the same flag fetchNewsFromCloud
     * and fetchNews used when saving.
     */
    public final void loadCachedNews() {
        NewsDao dao = new NewsDao(getApplication());
        List<QWNews> list = dao.getNews(ChannelUtils.isCloudNewsEnabled(getApplication()));
        newsNews.postValue(list);
    }

    /**
     * Same wrapping as fetchCoindeskNews for AppConfig.cryptoBriefingFeedUrl; its items get tag 2.
     */
    public final Single<ArrayList<QWNews>> fetchCryptoBriefingNews() {
        return Single.fromCallable(() -> {
            final String url = AppConfig.cryptoBriefingFeedUrl;
            return fetchRssNews(url);
        }).subscribeOn(Schedulers.newThread());
    }

    public final void onNewsLoaded(ArrayList<QWNews> list) {
        newsNews.postValue(list);
    }

    /**
     * Needs no subscribeOn because fetchMarketList already moves its work to a new thread; results
     * and the empty-list fallback both go to refreshMarkets.
     */
    public void refreshMarketList() {
        disposeByKey("getRefreshMarketList");
        addNamedDisposable("getRefreshMarketList", fetchMarketList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshMarketsLoaded, e -> {
                    emitEmptyRefreshMarkets();
                }));
    }

    public SingleLiveEvent<ArrayList<Market>> getSearchResults() {
        return searchResults;
    }

    /**
     * Starts a market search for keyword and replaces any search still running; no match or a
     * failed lookup ends in an empty list on searchResults.
     */
    public void searchDApp(String keyword) {
        disposeByKey("searchDApp");
        addNamedDisposable("searchDApp", searchMarkets(keyword)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchResultsLoaded, e -> {
                    emitEmptySearchResults();
                }));
    }

    /**
     * Finds up to 20 MarketSearch rows whose symbol or name matches keyword case-insensitively,
     * then fetches live market rows for their ids in one request. keyword is used as a regular
     * expression, so characters such as . or * act as pattern syntax. A failed query is printed
     * and treated as no match, and with no match the callable returns null, which the subscriber
     * receives as an error.
     */
    public final Single<ArrayList<Market>> searchMarkets(final String keyword) {
        return Single.fromCallable(() -> {
            ArrayList<AVQuery<AVObject>> query = new ArrayList<>();
            AVQuery<AVObject> query1 = new AVQuery<AVObject>("MarketSearch");
            query1.whereMatches("symbol", keyword, "gi");
            query.add(query1);

            AVQuery<AVObject> query2 = new AVQuery<AVObject>("MarketSearch");
            query2.whereMatches("name", keyword, "gi");
            query.add(query2);
            AVQuery<AVObject> queryOr = AVQuery.or(query);
            queryOr.limit(20);

            List<AVObject> avObjects = null;
            try {
                avObjects = queryOr.find();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (avObjects != null && !avObjects.isEmpty()) {
                final ArrayList<String> ids = new ArrayList<>();
                for (AVObject object : avObjects) {
                    ids.add(object.getString("id"));
                }

                // Ids are joined with commas in the same way as in loadFavoriteMarkets.
                String result = "";
                if (!ids.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    int count = ids.size();
                    for (int i = 0; i < count; i++) {
                        sb.append(ids.get(i));
                        if (i != count - 1) {
                            sb.append(",");
                        }
                    }
                    result = sb.toString();
                }

                if (!TextUtils.isEmpty(result)) {
                    return fetchMarketsByIds(result);
                }
            }
            return null;
        });
    }

    /**
     * Each cancel method passes the same key string as its matching load method: loadCoinRange,
     * loadFavoriteMarkets or searchDApp. Both strings must stay identical or they name different
     * requests.
     */
    public void cancelCoinRange() {
        disposeByKey("getCoinCoinRange");
    }

    public void cancelFavoriteMarketList() {
        disposeByKey("getFavoriteMarketList");
    }

    public void cancelSearchDApp() {
        disposeByKey("searchDApp");
    }

    public MutableLiveData<CoinDetail> getCoinDetailLiveData() {
        return coinDetail;
    }

    public MutableLiveData<List<QWMarketFavorite>> getFavoritesLiveData() {
        return favorites;
    }

    /**
     * Fallback for loadMoreFlash that posts an empty list to flashResults while flashNews keeps
     * the first page.
     */
    public final void emitEmptyFlashList() {
        flashResults.postValue(new ArrayList<>());
    }

    public SingleLiveEvent<CoinRange> getCoinRangeLiveData() {
        return coinRange;
    }

    /**
     * Loads the ten flashes after skip items; an error, including the null returned for an empty
     * page, ends in an empty list, so the observer still gets a result.
     */
    public void loadMoreFlash(int skip) {
        disposeByKey("loadMoreFlash");
        addNamedDisposable("loadMoreFlash",fetchFlash(skip)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadMoreFlash, e -> {
                    emitEmptyFlashList();
                }));
    }

    public final void postNullCoinRange() {
        coinRange.postValue(null);
    }

    /**
     * Loads a later news page into newsResults; on the RSS path skip is unused, so the full merged
     * feeds come back again.
     */
    public void refreshNewsPage(int skip) {
        disposeByKey("refreshNews");
        addNamedDisposable("refreshNews",fetchNews(skip)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadMoreNews, e -> {
                    postEmptyNews();
                }));
    }

    public final void postCoinRange(CoinRange coin) {
        coinRange.postValue(coin);
    }

    public final void onLoadMoreFlash(List<QWFlash> list) {
        flashResults.postValue(list);
    }

    public final void postNullCoinDetail() {
        coinDetail.postValue(null);
    }

    public final void postEmptyNews() {
        newsResults.postValue(new ArrayList<>());
    }

    public final void postCoinDetail(CoinDetail detail) {
        coinDetail.postValue(detail);
    }

    public final void onLoadMoreNews(List<QWNews> list) {
        newsResults.postValue(list);
    }

    public SingleLiveEvent<ArrayList<Market>> getFavoriteMarketsResult() {
        return favoriteMarkets;
    }

    /**
     * Replaces the whole stored favourite list with markets. Every entry gets the same modifyTime,
     * the current time in milliseconds plus 100. The tracker is cleared before saving so that
     * markets left out of the list are removed, and the list is then read back from storage.
     */
    public void addFavoriteMarkets(List<Market> markets) {
        disposeByKey("moveFavoriteCoinMarket");

        long time = System.currentTimeMillis();
        final List<QWMarketFavorite> list = new ArrayList<>();
        for (Market item : markets) {
            QWMarketFavorite favorite = new QWMarketFavorite(item);
            favorite.setModifyTime(100L + time);
            list.add(favorite);
        }

        String action = "moveFavoriteCoinMarket";
        addNamedDisposable(action, Single.fromCallable(() -> {
            SymbolTracker tracker = new SymbolTracker(getApplication());
            tracker.clear();

            tracker.saveFavorites(list);
            return tracker.getFavorites();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(qwMarketFavorites -> {
                    // The read-back list is copied into the list object favorites already holds
                    // rather than posted as a new value; if favorites is still null the copy is
                    // skipped.
                    List<QWMarketFavorite> tmp = favorites.getValue();
                    if (tmp != null) {
                        tmp.clear();
                        tmp.addAll(qwMarketFavorites);
                    }
                }, e -> {
                }));
    }

    public final void postFavorites(List<QWMarketFavorite> list) {
        favorites.postValue(list);
    }

    public MutableLiveData<List<QWNews>> getNewsLiveData() {
        return newsNews;
    }

    public MutableLiveData<List<QWFlash>> getFlashLiveData() {
        return flashNews;
    }

    public SingleLiveEvent<List<QWNews>> getNewsResults() {
        return newsResults;
    }

    public SingleLiveEvent<List<QWFlash>> getFlashResults() {
        return flashResults;
    }

    public final void emitEmptyFavoriteMarkets() {
        favoriteMarkets.postValue(new ArrayList<>());
    }

    /**
     * Pages the Flash class the same way fetchNewsFromCloud pages News: ten items, newest first,
     * the important flag mapped to highlight, and tag 1 on each item. Only the first page is saved
     * through FlashDao, and emitEmptyFlash shows that page after a failed refresh. An empty page
     * or failed query returns null, which subscribers receive as an error.
     */
    public final Single<ArrayList<QWFlash>> fetchFlash(int skip) {
        return Single.fromCallable(() -> {
            AVQuery<AVObject> query = new AVQuery<>("Flash");
            query.orderByDescending("publishTime");
            query.limit(10);
            query.skip(skip);
            List<AVObject> objects = null;
            try {
                objects = query.find();
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<QWFlash> list = null;
            if (objects != null && !objects.isEmpty()) {
                list = new ArrayList<>();
                for (AVObject object : objects) {
                    QWFlash flash = new QWFlash();
                    flash.setFlashId(object.getString("id"));
                    flash.setTitle(object.getString("title"));
                    flash.setText(object.getString("text"));

                    flash.setCreatedTime(object.getLong("publishTime"));
                    flash.setHighlight(object.getBoolean("important"));
                    flash.setTag(1);
                    list.add(flash);
                }
                if (skip == 0) {
                    FlashDao dao = new FlashDao(getApplication());
                    dao.saveFlashes(list);
                }
            }
            return list;
        });
    }

    public final void onFavoriteMarketsLoaded(ArrayList<Market> list) {
        favoriteMarkets.postValue(list);
    }

    /**
     * Loads chart points for item's id between from and to, or the full history when both are -1;
     * on error null is posted to coinRange.
     */
    public void loadCoinRange(Market item, long from, long to) {
        disposeByKey("getCoinCoinRange");
        addNamedDisposable("getCoinCoinRange", fetchMarketChart(item.getId(), from, to)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postCoinRange, e -> {
                    postNullCoinRange();
                }));
    }

    public final void emitEmptyRefreshMarkets() {
        refreshMarkets.postValue(new ArrayList<>());
    }

    /**
     * Runs the coin request and a chart request for the last 24 hours in parallel and combines
     * them into one CoinDetail. now is in Unix seconds, so with now = 1,000,000 the chart covers
     * 913,600 to 1,000,000. If either request fails the zip fails, and null is posted to
     * coinDetail.
     */
    public void loadCoinDetail(Market item) {
        disposeByKey("getCoinDetail");

        final String id = item.getId();
        long now = System.currentTimeMillis() / 1000L;
        addNamedDisposable("getCoinDetail", Single.zip(fetchCoin(item), fetchMarketChart(id, now - 24 * 60 * 60, now), (v1, v2) -> {
                    // A null returned by the zipper is treated by RxJava as an error, so that case
                    // also ends in postNullCoinDetail.
                    if (v1 != null && v2 != null) {
                        CoinDetail detail = new CoinDetail();
                        detail.setCoin(v1);
                        detail.setCoinRange(v2);
                        return detail;
                    }
                    return null;
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postCoinDetail, e -> {
                            postNullCoinDetail();
                        })
        );
    }

    public final void onRefreshMarketsLoaded(ArrayList<Market> list) {
        refreshMarkets.postValue(list);
    }

    /**
     * Turns the asynchronous RssReader fetch into a blocking call: the callback either fills
     * newsList or records the exception, then counts down the latch the calling thread waits on.
     * Because it blocks, each caller runs it inside a Single on a new thread. Items get tag 1, 2
     * or 3 according to which configured feed url was passed, and any other url leaves the tag
     * unset.
     */
    public final ArrayList<QWNews> fetchRssNews(String url) throws Exception {
        final ArrayList<QWNews> newsList = new ArrayList<>();
        // A one-slot array lets the anonymous callback hand the exception back, because captured
        // locals must be effectively final.
        final Exception[] failure = new Exception[1];
        final CountDownLatch latch = new CountDownLatch(1);
        RssReader reader = new RssReader();
        reader.setCallback(new RssCallback() {
            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
                latch.countDown();
            }

            @Override
            public void onSuccess(List<RssItem> list) {
                for (RssItem item : list) {
                    QWNews news = new QWNews();
                    news.setNewsId(item.getId());
                    news.setTitle(item.getTitle());
                    news.setIcon(item.getIcon());
                    news.setAuthor(item.getAuthor());
                    news.setLink(item.getLink());
                    // The parsed pubDate becomes the publish time that fetchNews sorts on.
                    news.setPublishTime(DateUtils.parseDate(item.getPubDate(), "EEE, dd MMM yyyy HH:mm:ss Z"));

                    if (AppConfig.coindeskFeedUrl.equals(url)) {
                        news.setTag(1);
                    } else if (AppConfig.cryptoBriefingFeedUrl.equals(url)) {
                        news.setTag(2);
                    } else if (AppConfig.cointelegraphFeedUrl.equals(url)) {
                        news.setTag(3);
                    }
                    newsList.add(news);
                }
                latch.countDown();
            }
        });
        reader.fetch(url);

        try {
            // If the wait is interrupted, the stack trace is printed and the method continues with
            // whatever items the callback has added so far.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A feed that could not be read fails the refresh, which then shows the cached news.
        if (failure[0] != null) {
            throw failure[0];
        }
        return newsList;
    }

    public final void emitEmptySearchResults() {
        searchResults.postValue(new ArrayList<>());
    }

    /**
     * Returns the current favourites, which is null until loadFavoriteDApps has posted a list.
     */
    public List<QWMarketFavorite> getFavoritesValue() {
        return favorites.getValue();
    }

    public final void onSearchResultsLoaded(ArrayList<Market> list) {
        searchResults.postValue(list);
    }

}
