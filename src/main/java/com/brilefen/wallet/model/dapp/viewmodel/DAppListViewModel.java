/*
 * Loads DApp listings for a chain and category from an AVQuery backend, keeps a local cache of the
 * first page, and publishes results to the UI through live-data fields. The fetch methods run a
 * query Observable or Single on a new thread, observe on the main thread, and send each outcome to
 * a small poster method that writes one field. queryDApps emits the cached page first and then,
 * when the cache is stale, empty or a refresh is forced, a freshly fetched one; queryDAppsNext
 * fetches later pages with no cache. Each fetched row becomes a typed QWDApp through parseDApp and
 * refreshes matching favorite and recent entries, after which EventBus change events are posted.
 */
package com.brilefen.wallet.model.dapp.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWExChangeDApp;
import com.brilefen.wallet.api.db.table.QWFinanceDApp;
import com.brilefen.wallet.api.db.table.QWGameDApp;
import com.brilefen.wallet.api.db.table.QWHighRiskDApp;
import com.brilefen.wallet.api.db.table.QWHotDApp;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesTestNetDApp;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.brilefen.wallet.rx.FavoriteChangeEvent;
import com.brilefen.wallet.rx.RecentChangeEvent;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.DAppCache;
import unnamed.DAppFavoriteRepository;
import org.greenrobot.eventbus.EventBus;
import unnamed.NetworkUtils;
import unnamed.RecentDAppRepository;
import unnamed.WalletRepository;

public class DAppListViewModel extends BaseAndroidViewModel {

    /**
     * Only ever set to false in this class, by emitLoadingFinished, after a first-page fetch
     * completes or fails.
     */
    public SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    /**
     * Receives the first page, possibly twice per fetch: once from the local cache and once after
     * a remote refresh. dAppNextPage receives the offset pages.
     */
    public SingleLiveEvent<List<QWDApp>> dAppList = new SingleLiveEvent<>();
    public SingleLiveEvent<List<QWDApp>> dAppNextPage = new SingleLiveEvent<>();
    /**
     * Posted only for next-page failures; first-page failures end the loading state instead.
     */
    public SingleLiveEvent<Throwable> error = new SingleLiveEvent<>();
    /**
     * Gets an empty list rather than an error when reading recents fails.
     */
    public SingleLiveEvent<List<QWRecentDApp>> recentDApps = new SingleLiveEvent<>();
    /**
     * Written with setValue, so it must be written on the main thread; the observeOn in
     * fetchPublicScales ensures that.
     */
    public MutableLiveData<List<QWPublicScale>> publicScales = new MutableLiveData<>();
    public final WalletRepository repository;
    public final SingleLiveEvent<Boolean> completed = new SingleLiveEvent<>();

    public DAppListViewModel(@NonNull Application application, WalletRepository repository) {
        super(application);
        this.repository = repository;
    }

    /**
     * Results go to dAppNextPage and failures to error. The subscription is registered under
     * GET_DAPP_LIST_BY_NEXT, a key distinct from the one shared by the first-page and recent
     * fetches.
     */
    public void fetchDAppListByNext(int chainType, String category, int offset) {
        disposeByKey(GET_DAPP_LIST_BY_NEXT);
        addNamedDisposable(GET_DAPP_LIST_BY_NEXT,
                queryDAppsNext(chainType, category, offset)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postNextPage, this::postError2)
        );
    }


    /**
     * Maps the category name to an index, the index to a QWDApp subclass, then copies the row's
     * fields onto it. For example, "Finance" gives c = 4 and a QWFinanceDApp. A category outside
     * the six listed leaves c at 65535 and falls to the default, a QWGameDApp. A null category
     * throws NullPointerException from the string switch.
     */
    public final QWDApp parseDApp(AVObject avObject, int networkId, String category) {
        char c = 65535;
        QWDApp dApp;
        switch (category) {
            case "Hot":
                c = 0;
                break;
            case "Game":
                c = 1;
                break;
            case "Exchange":
                c = 2;
                break;
            case "High-risk":
                c = 3;
                break;
            case "Finance":
                c = 4;
                break;
            case "Utility":
                c = 5;
                break;
        }
        switch (c) {
            case 0:
                dApp = new QWHotDApp();
                break;
            case 1:
                dApp = new QWGameDApp();
                break;
            case 2:
                dApp = new QWExChangeDApp();
                break;
            case 3:
                dApp = new QWHighRiskDApp();
                break;
            case 4:
                dApp = new QWFinanceDApp();
                break;
            case 5:
                // The testnet utilities table is used only for BrileFen while
                // AppConfig.networkId is 255. Any other BrileFen network uses the ordinary
                // utilities table.
                if (networkId == 99999999 && AppConfig.networkId.intValue() == 255) {
                    dApp = new QWUtilitiesTestNetDApp();
                    break;
                } else {
                    dApp = new QWUtilitiesDApp();
                    break;
                }
            default:
                dApp = new QWGameDApp();
                break;
        }
        // These keys must match the backend's column names; "coinType", "region" and
        // "localization" are also used as query filters below.
        dApp.setUrl(avObject.getString("URL"));
        dApp.setName(avObject.getString("name"));
        dApp.setIconUrl(avObject.getString("iconURL"));
        dApp.setDescription(avObject.getString("description"));
        dApp.setLocalization(avObject.getString("localization"));
        dApp.setCoinType(avObject.getInt("coinType"));
        dApp.setOrder(avObject.getInt("order"));
        dApp.setRegion(avObject.getString("region"));
        return dApp;
    }

    /**
     * Uses postValue, so it may run on any thread; fetchDAppList calls it on both success and
     * failure.
     */
    public final void emitLoadingFinished() {
        loading.postValue(false);
    }

    public final void postError2(Throwable throwable) {
        error.postValue(throwable);
    }

    public final void postNextPage(List<QWDApp> dApps) {
        dAppNextPage.postValue(dApps);
    }

    public final void postDAppList(List<QWDApp> dApps) {
        dAppList.postValue(dApps);
    }

    /**
     * Uses setValue and so must run on the main thread; both callers in fetchPublicScales run
     * there because of observeOn.
     */
    public final void markNotCompleted() {
        completed.setValue(false);
    }

    public final void postPublicScales(List<QWPublicScale> scales) {
        publicScales.setValue(scales);
    }

    /**
     * Reads the recently used DApps for the chain's network on a new thread. Any failure posts an
     * empty list instead of an error.
     */
    public void fetchRecentDApps(int chainType) {
        disposeByKey(GET_DAPP_LIST);
        addNamedDisposable(GET_DAPP_LIST, Single.fromCallable(() -> {
            int networkId = toNetworkId(chainType);

            RecentDAppRepository recentDAppRepository = new RecentDAppRepository(
                    getApplication());
            return recentDAppRepository.listRecent(networkId);
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postRecentDApps, e -> postEmptyRecent())
        );
    }

    public final void postEmptyRecent() {
        recentDApps.postValue(new ArrayList<>());
    }

    public final void postRecentDApps(List<QWRecentDApp> recentDApps) {
        this.recentDApps.postValue(recentDApps);
    }

    public MutableLiveData<Boolean> getCompleted() {
        return completed;
    }

    public MutableLiveData<List<QWPublicScale>> getPublicScales() {
        return publicScales;
    }

    public SingleLiveEvent<List<QWRecentDApp>> getRecentDApps() {
        return recentDApps;
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<QWDApp>> getDAppList() {
        return dAppList;
    }

    public MutableLiveData<List<QWDApp>> getDAppNextPage() {
        return dAppNextPage;
    }

    public SingleLiveEvent<Throwable> getError() {
        return error;
    }

    /**
     * Each emission replaces publicScales. Both an error and normal completion set completed to
     * false, so observers see the same value either way.
     */
    public void fetchPublicScales(int chainType, boolean approved) {
        disposeByKey(FETCH_PUBLIC_SALE);
        addNamedDisposable(FETCH_PUBLIC_SALE,
                repository.observePublicScales(getApplication(), chainType, approved)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postPublicScales, throwable -> markNotCompleted(), this::markNotCompleted)
        );
    }

    private static final String FETCH_PUBLIC_SALE = "fetchPublicSale";

    /**
     * Each emission of queryDApps, cached then fresh, replaces dAppList. Failure and completion
     * both end loading; no error is posted for the first page.
     */
    public void fetchDAppList(int chainType, String category, boolean forceRefresh) {
        disposeByKey(GET_DAPP_LIST);
        addNamedDisposable(GET_DAPP_LIST,
                queryDApps(chainType, category, forceRefresh)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postDAppList, e -> handleFetchError(), this::emitLoadingFinished)
        );
    }

    public final void handleFetchError() {
        emitLoadingFinished();
    }

    /**
     * Brings a saved favorite with the item's URL in line with freshly parsed data. Only the
     * description for the item's localization is compared: "zh-Hans" the Chinese one, "ko" the
     * Korean one, anything else the default one; the icon URL is compared too. The repository is
     * written, and true returned, only when something differs; no matching favorite or no change
     * gives false. TextUtils.equals treats two nulls as equal, so null on both sides is no change.
     */
    public final boolean updateFavorite(DAppFavoriteRepository dAppFavoriteRepository, QWDApp item) {
        boolean updated = false;
        DAppFavorite favorite = dAppFavoriteRepository.findByUrl(item.getUrl());
        if (favorite != null) {
            String itemDescription = item.getDescription();
            if (LANG_CN.equals(item.getLocalization())) {
                if (!TextUtils.equals(favorite.getDescriptionCn(), itemDescription)) {
                    updated = true;
                    favorite.setDescriptionCn(item.getDescription());
                }
            } else if (LANG_KO.equals(item.getLocalization())) {
                if (!TextUtils.equals(favorite.getDescriptionKo(), itemDescription)) {
                    updated = true;
                    favorite.setDescriptionKo(item.getDescription());
                }
            } else if (!TextUtils.equals(favorite.getDescription(), itemDescription)) {
                updated = true;
                favorite.setDescription(item.getDescription());
            }
            if (!TextUtils.equals(item.getIconUrl(), favorite.getIconUrl())) {
                updated = true;
                favorite.setIconUrl(item.getIconUrl());
            }
            if (updated) {
                dAppFavoriteRepository.update(favorite);
                return true;
            }
        }
        return false;
    }

    /**
     * Same comparison and write-back as updateFavorite, applied to the recent entry with the
     * item's URL.
     */
    public final boolean updateRecent(RecentDAppRepository dAppRecentRepository, QWDApp item) {
        boolean updated = false;
        QWRecentDApp recent = dAppRecentRepository.findByUrl(item.getUrl());
        if (recent != null) {
            String itemDescription = item.getDescription();
            if (LANG_CN.equals(item.getLocalization())) {
                if (!TextUtils.equals(recent.getDescriptionCn(), itemDescription)) {
                    updated = true;
                    recent.setDescriptionCn(item.getDescription());
                }
            } else if (LANG_KO.equals(item.getLocalization())) {
                if (!TextUtils.equals(recent.getDescriptionKo(), itemDescription)) {
                    updated = true;
                    recent.setDescriptionKo(item.getDescription());
                }
            } else if (!TextUtils.equals(recent.getDescription(), itemDescription)) {
                updated = true;
                recent.setDescription(item.getDescription());
            }
            if (!TextUtils.equals(item.getIconUrl(), recent.getIconUrl())) {
                updated = true;
                recent.setIconUrl(item.getIconUrl());
            }
            if (updated) {
                dAppRecentRepository.update(recent);
                return true;
            }
        }
        return false;
    }

    /**
     * Backend column names used as query filters; they must match the stored schema.
     */
    private static final String GP = "isGP";

    private static final String ORDER = "order";

    private static final String CATEGORIES_NEW = "categoriesNew";

    private static final String REGION = "region";

    private static final String LOCALIZATION = "localization";

    private static final String NETWORK_ID = "networkId";

    private static final String COIN_TYPE = "coinType";

    /**
     * Hot listings are read from DAppS3Hot, every other category from DAppS3.
     */
    private static final String DESC_CLASS = "DAppS3Hot";

    private static final String CLASS_DESC = "DAppS3";


    /**
     * Emits the cached first page if non-empty, then stops if offline. Otherwise it refetches when
     * forceRefresh is set, the stored time for the cache key has expired, or the cache was empty.
     * A fetch returning rows replaces the cache for this network, localization and region and
     * emits the reloaded cache. A failed or empty fetch leaves cache and timestamp untouched, so
     * the next call tries again.
     */
    public final Observable<List<QWDApp>> queryDApps(int chainType, String category, boolean forceRefresh) {

        final int networkId = toNetworkId(chainType);

        return Observable.create(emitter -> {
            // Singapore always gets English content; elsewhere the app language decides
            String localization = LANG_EN;
            String preferredLocalization = ChannelUtils.isChinese(getApplication()) ? LANG_CN : LANG_EN;
            String countryCode = AppPrefs.getCountryCode(getApplication());
            String region = REGION_SINGAPORE;
            if (!REGION_SINGAPORE.equals(countryCode)) {
                region = REGION_NONE;
                localization = preferredLocalization;
            }

            DAppCache dAppCache = new DAppCache(getApplication(), networkId, category);
            List<QWDApp> list = dAppCache.load(networkId, localization, region);
            // An empty or missing cache emits nothing here; that emptiness also forces a remote
            // fetch below.
            if (list != null && !list.isEmpty()) {
                emitter.onNext(list);
            }
            // Offline, only the cached page, if any, is delivered and the timestamp stays as it
            // is.
            if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                emitter.onComplete();
                return;
            }
            // The cache timestamp key joins the network, category and localization. For example,
            // 99999999 + "Game" + "en" gives "99999999Gameen", with AppConfig.networkId appended
            // for BrileFen so each BrileFen network expires separately. The region is not part
            // of the key.
            String cacheKey = networkId + category + localization;

            if (networkId == BrileFenId) {
                cacheKey += AppConfig.networkId.toString();
            }
            // For example, with forceRefresh false, an unexpired time and 10 cached rows, no query
            // runs and the Observable completes after the one cached emission.
            boolean needFetchRemote = forceRefresh || ChannelUtils.isExpired(AppPrefs.getCacheTime(getApplication(), cacheKey)) || (list == null || list.isEmpty());
            if (needFetchRemote) {
                String className = "Hot".equals(category) ? DESC_CLASS : CLASS_DESC;

                ArrayList<String> categoryList = new ArrayList<>();
                categoryList.add(category);

                // Rows must match coin type, region and localization; non-Hot categories also need
                // the category in categoriesNew, BrileFen rows the current AppConfig.networkId,
                // and Google Play builds the isGP flag.
                AVQuery<AVObject> avObjectAVQuery = new AVQuery<>(className);
                if (!"Hot".equals(category)) {
                    avObjectAVQuery.whereContainedIn(CATEGORIES_NEW, categoryList);
                }
                if (networkId == BrileFenId) {
                    avObjectAVQuery.whereEqualTo(NETWORK_ID, AppConfig.networkId.intValue());
                }
                avObjectAVQuery.whereEqualTo(COIN_TYPE, networkId);
                avObjectAVQuery.whereEqualTo(REGION, region);
                avObjectAVQuery.whereEqualTo(LOCALIZATION, localization);

                if (ChannelUtils.isGooglePlay(getApplication())) {
                    avObjectAVQuery.whereEqualTo(GP, true);
                }
                avObjectAVQuery.orderByAscending(ORDER);
                // Only the first 10 rows by ascending order; later rows come from queryDAppsNext
                // with an offset.
                avObjectAVQuery.limit(10);


                // A thrown query exception is printed and leaves avObjects null, handled like an
                // empty result.
                List<AVObject> avObjects = null;
                try {
                    avObjects = avObjectAVQuery.find();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (avObjects != null && !avObjects.isEmpty()) {
                    // Cleared only after a non-empty result, so a failed fetch does not wipe the
                    // cached page.
                    dAppCache.clear(networkId, localization, region);

                    DAppFavoriteRepository dAppFavoriteRepository = new DAppFavoriteRepository(
                            getApplication());
                    RecentDAppRepository dAppRecentRepository = new RecentDAppRepository(
                            getApplication());

                    boolean updatedFavorite = false;
                    boolean updatedRecent = false;
                    for (AVObject avObject : avObjects) {

                        // The flags make each change event post at most once per fetch, however
                        // many entries changed.
                        QWDApp item = parseDApp(avObject, networkId, category);

                        dAppCache.save(item);

                        if (updateFavorite(dAppFavoriteRepository, item)) {
                            updatedFavorite = true;
                        }
                        if (updateRecent(dAppRecentRepository, item)) {
                            updatedRecent = true;
                        }
                    }
                    // The cache time is stored only after a successful non-empty fetch.
                    AppPrefs.setCacheTime(getApplication(), cacheKey);
                    if (updatedFavorite) {
                        FavoriteChangeEvent favoriteChangeEvent = new FavoriteChangeEvent("");
                        EventBus.getDefault().post(favoriteChangeEvent);
                    }
                    if (updatedRecent) {
                        RecentChangeEvent recentChangeEvent = new RecentChangeEvent("");
                        EventBus.getDefault().post(recentChangeEvent);
                    }
                    // What is emitted is the cache's content after saving, not the parsed rows
                    // directly.
                    List<QWDApp> newList = dAppCache.load(networkId, localization, region);
                    if (newList != null) {
                        emitter.onNext(newList);
                    }
                }
            }
            emitter.onComplete();
        });
    }

    private static final String LANG_CN = "zh-Hans";

    private static final String LANG_EN = "en";

    private static final String LANG_KO = "ko";

    private static final String REGION_SINGAPORE = "SG";

    private static final String REGION_NONE = "NONE";


    /**
     * Fetches up to 10 rows from offset with the same filters as queryDApps, without reading or
     * writing the cache. For example, offset 10 skips the first 10 rows in ascending order and
     * returns rows 11 to 20. A query failure or empty result yields an empty list, so the Single
     * succeeds with no items.
     */
    public final Single<List<QWDApp>> queryDAppsNext(int chainType, String category, int offset) {

        final int networkId = toNetworkId(chainType);

        return Single.fromCallable(() -> {
            ArrayList<QWDApp> list = new ArrayList<>();

            // Singapore always gets English content; elsewhere the app language decides
            String countryCode = AppPrefs.getCountryCode(getApplication());
            String localization = LANG_EN;
            String preferredLocalization = ChannelUtils.isChinese(getApplication()) ? LANG_CN : LANG_EN;
            String region = REGION_SINGAPORE;
            if (!REGION_SINGAPORE.equals(countryCode)) {
                region = REGION_NONE;
                localization = preferredLocalization;
            }

            String className = "Hot".equals(category) ? DESC_CLASS : CLASS_DESC;

            ArrayList<String> categoryList = new ArrayList<>();
            categoryList.add(category);

            AVQuery<AVObject> avObjectAVQuery = new AVQuery<>(className);
            if (!"Hot".equals(category)) {
                avObjectAVQuery.whereContainedIn(CATEGORIES_NEW, categoryList);
            }
            if (networkId == BrileFenId) {
                avObjectAVQuery.whereEqualTo(NETWORK_ID, AppConfig.networkId.intValue());
            }
            avObjectAVQuery.whereEqualTo(COIN_TYPE, networkId);
            avObjectAVQuery.whereEqualTo(REGION, region);
            avObjectAVQuery.whereEqualTo(LOCALIZATION, localization);

            if (ChannelUtils.isGooglePlay(getApplication())) {
                avObjectAVQuery.whereEqualTo(GP, true);
            }
            avObjectAVQuery.orderByAscending(ORDER);
            avObjectAVQuery.limit(10);
            avObjectAVQuery.skip(offset);
            List<AVObject> avObjects = null;
            try {
                avObjects = avObjectAVQuery.find();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (avObjects != null && !avObjects.isEmpty()) {
                DAppFavoriteRepository dAppFavoriteRepository = new DAppFavoriteRepository(
                        getApplication());
                RecentDAppRepository dAppRecentRepository = new RecentDAppRepository(getApplication());

                boolean updatedFavorite = false;
                boolean updatedRecent = false;
                // Later pages also refresh favorites and recents, posting each change event at
                // most once per page.
                for (AVObject avObject : avObjects) {

                    QWDApp item = parseDApp(avObject, networkId, category);

                    list.add(item);

                    if (updateFavorite(dAppFavoriteRepository, item)) {
                        updatedFavorite = true;
                    }
                    if (updateRecent(dAppRecentRepository, item)) {
                        updatedRecent = true;
                    }
                }
                if (updatedFavorite) {
                    FavoriteChangeEvent favoriteChangeEvent = new FavoriteChangeEvent("");
                    EventBus.getDefault().post(favoriteChangeEvent);
                }
                if (updatedRecent) {
                    RecentChangeEvent recentChangeEvent = new RecentChangeEvent("");
                    EventBus.getDefault().post(recentChangeEvent);
                }
            }
            return list;
        });
    }

    /**
     * Coin-type IDs returned by toNetworkId; BrileFenId also selects the extra networkId filter
     * and the cache-key suffix.
     */
    private static final int WanId = 60;

    private static final int BrileFenId = 99999999;

    private static final int EthId = 0;

    private static final int BtcId = 195;

    /**
     * Disposable keys; this one is shared by fetchDAppList and fetchRecentDApps.
     */
    private static final String GET_DAPP_LIST = "getDAppList";

    private static final String GET_DAPP_LIST_BY_NEXT = "getDAppListByNext";

    /**
     * Chain types 2, 3 and 4 map to their coin-type IDs. Every other value, including unknown
     * ones, maps to BrileFen.
     */
    public final int toNetworkId(int chainType) {
        switch (chainType) {
            case 2:
                return WanId;
            case 3:
                return BtcId;
            case 4:
                return EthId;
            default:
                return BrileFenId;
        }
    }
}
