/*
 * Loads wealth entries from the remote "Wealth" table and hands them to the UI through four
 * live-event fields. Each load or update method builds an Rx source, runs it on a new thread and
 * observes it on the main thread. It then routes results to a post method, or on error to a clear
 * method or hideLoading. The three query sources convert rows with parseWealth, sort by "order"
 * and log a failed find rather than raising it. observeWealthList also reads and rewrites a local
 * WealthCache for the first page.
 */
package com.brilefen.wallet.model.wealth.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.ChannelUtils;
import unnamed.WealthCache;
import unnamed.NetworkUtils;

public class WealthListViewModel extends BaseAndroidViewModel {

    /**
     * Only ever posted false in this class, by hideLoading, after the full list load completes or
     * fails.
     */
    public SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    /**
     * Can receive the first page twice in one load: once from the cache and again from the
     * network.
     */
    public SingleLiveEvent<List<QWWealth>> wealthList = new SingleLiveEvent<>();
    public SingleLiveEvent<List<QWWealth>> nextPageList = new SingleLiveEvent<>();

    /**
     * Holds the refreshed entries from updateWealthList, or an empty list when that query's Single
     * errors.
     */
    public SingleLiveEvent<List<QWWealth>> updatedList = new SingleLiveEvent<>();

    public WealthListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<QWWealth>> getWealthList() {
        return wealthList;
    }

    public MutableLiveData<List<QWWealth>> getNextPageList() {
        return nextPageList;
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    /**
     * next is a row offset rather than a page number; passing 10 after a first page of ten asks
     * for rows 10 to 19.
     */
    public void loadNextPage(int next) {
        // The same key string is used for disposeByKey and addNamedDisposable, so the two must
        // stay identical.
        disposeByKey("getWealthListByNext");
        addNamedDisposable("getWealthListByNext",
                queryWealthPage(next)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postNextPage, throwable -> clearNextPage())
        );
    }

    /**
     * hideLoading is the completion handler, so loading is cleared only after both the cached and
     * network emissions have been delivered; errors reach the same end through onLoadError.
     */
    public void loadWealthList(boolean cache) {
        disposeByKey("getWealthList");
        addNamedDisposable("getWealthList",
                observeWealthList(cache)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postWealthList, throwable -> onLoadError(), this::hideLoading)
        );
    }

    public final Single<List<QWWealth>> queryWealthPage(int start) {
        return Single.fromCallable(() -> {
            AVQuery<AVObject> query = new AVQuery<>("Wealth");
            query.orderByAscending("order");
            if (ChannelUtils.isGooglePlay(getApplication())) {
                query.whereEqualTo("isGP", true);
            }
            // limit is applied together with skip, so start 20 returns the rows at sorted
            // positions 20 to 29.
            query.limit(10);
            query.skip(start);

            List<AVObject> list = null;

            // A failed find is only logged, so the Single emits an empty list and postNextPage
            // receives it; clearNextPage runs only for other exceptions.
            try {
                list = query.find();
            } catch(Exception e) {
                e.printStackTrace();
            }
            List<QWWealth> wealthList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (AVObject object : list) {
                    QWWealth wealth = parseWealth(object);
                    wealthList.add(wealth);
                }
            }
            return wealthList;
        });
    }


    /**
     * Emits zero, one or two lists before completing. First comes the cached list, if cache is
     * true and it is non-empty. Then come the first ten network rows, if connected and the query
     * returns any. Offline with an empty cache, the observer only receives onComplete.
     */
    public final Observable<List<QWWealth>> observeWealthList(boolean cache) {
        return Observable.create(subscriber -> {
            WealthCache store = new WealthCache(getApplication());
            if (cache) {
                List<QWWealth> cachedList = store.getCachedList();
                if (cachedList != null && !cachedList.isEmpty()) {
                    subscriber.onNext(cachedList);
                }
            }

            if (NetworkUtils.isConnected(getApplication())) {
                AVQuery<AVObject> query = new AVQuery<>("Wealth");
                query.orderByAscending("order");
                if (ChannelUtils.isGooglePlay(getApplication())) {
                    query.whereEqualTo("isGP", true);
                }
                query.limit(10);

                List<AVObject> list = null;

                try {
                    list = query.find();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache is cleared and rewritten only when the network returns rows, so a
                // failed or empty query leaves the previously cached list untouched.
                if (list != null && !list.isEmpty()) {
                    store.clear();
                    List<QWWealth> wealthList = new ArrayList<>();
                    for (AVObject object : list) {
                        QWWealth wealth = parseWealth(object);
                        wealthList.add(wealth);
                    }
                    store.save(wealthList);
                    // A new ArrayList is emitted, so the list handed to the UI is a different
                    // object from the one passed to store.save.
                    List<QWWealth> copy = new ArrayList<>(wealthList);
                    subscriber.onNext(copy);
                }
            }

            // Reached on every path that does not throw, which lets loadWealthList's completion
            // handler hide the loading state.
            subscriber.onComplete();
        });
    }

    /**
     * Posts an empty list so page observers are still notified when the page query errors.
     */
    public final void clearNextPage() {
        nextPageList.postValue(new ArrayList<>());
    }

    public final void clearUpdatedList() {
        updatedList.postValue(new ArrayList<>());
    }

    public final void onLoadError() {
        hideLoading();
    }

    public final void hideLoading() {
        loading.postValue(false);
    }

    public final void postNextPage(List<QWWealth> newList) {
        nextPageList.postValue(newList);
    }

    public final void postWealthList(List<QWWealth> list) {
        wealthList.postValue(list);
    }

    public final void postUpdatedList(List<QWWealth> newList) {
        updatedList.postValue(newList);
    }

    /**
     * Maps one row field by field. description and rate are read only when the row has them;
     * otherwise they keep whatever the QWWealth constructor leaves. rate is narrowed from double
     * to float.
     */
    public final QWWealth parseWealth(AVObject object) {
        QWWealth wealth = new QWWealth();
        wealth.setObjectId(object.getObjectId());
        wealth.setCategory(object.getString("category"));
        wealth.setName(object.getString("name"));
        wealth.setIcon(object.getString("icon"));
        wealth.setLabels(object.getString("labels"));
        wealth.setUrl(object.getString("url"));
        wealth.setCoinType(object.getInt("coinType"));
        wealth.setOrder(object.getInt("order"));
        wealth.setRoa(object.getString("ROA"));
        if (object.has("description")) {
            wealth.setDescription(object.getString("description"));
        }
        if (object.has("rate")) {
            wealth.setRate((float) object.getDouble("rate"));
        }
        return wealth;
    }

    public SingleLiveEvent<List<QWWealth>> getUpdatedList() {
        return updatedList;
    }

    public void updateWealthList(List<QWWealth> list) {
        disposeByKey("updateWealthList");
        addNamedDisposable("updateWealthList",
                queryWealthByIds(list)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::postUpdatedList, throwable -> clearUpdatedList())
        );
    }

    /**
     * Duplicate object ids collapse in the HashSet. The result follows the "order" column rather
     * than the input order and has no limit or isGP filter. It is empty when offline, when list is
     * null or empty, or when find fails.
     */
    public final Single<List<QWWealth>> queryWealthByIds(List<QWWealth> list) {
        return Single.fromCallable(() -> {
            List<QWWealth> wealthList = new ArrayList<>();
            if (NetworkUtils.isConnected(getApplication()) && list != null && !list.isEmpty()) {
                HashSet<String> ids = new HashSet<>();
                for (QWWealth wealth : list) {
                    ids.add(wealth.getObjectId());
                }
                AVQuery<AVObject> query = new AVQuery<>("Wealth");
                query.whereContainedIn("objectId", ids);
                query.orderByAscending("order");
                List<AVObject> result = null;
                try {
                    result = query.find();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && !result.isEmpty()) {
                    for (AVObject object : result) {
                        QWWealth wealth = parseWealth(object);
                        wealthList.add(wealth);
                    }
                }
            }

            return wealthList;
        });
    }
}
