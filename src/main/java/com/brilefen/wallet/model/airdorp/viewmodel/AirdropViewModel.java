/*
 * Loads pages of airdrop records from a remote "Airdrop" query and publishes them to the UI
 * through SingleLiveEvent fields. loadAirdrops and loadWealthList both run queryAirdrops on a new
 * thread and hand results to the main thread. Each load first disposes the previous subscription
 * stored under its own key, so only the latest request of each kind can post. Only loadAirdrops
 * drives the loading flag: true on start, false on success or error.
 */
package com.brilefen.wallet.model.airdorp.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.airdorp.bean.Airdrop;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AirdropViewModel extends BaseAndroidViewModel {

    /**
     * One-shot events: true when loadAirdrops starts, false when it finishes either way.
     */
    public SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Airdrop>> airdrops = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Airdrop>> wealthList = new SingleLiveEvent<>();

    public AirdropViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<Airdrop>> getAirdrops() {
        return airdrops;
    }

    public MutableLiveData<List<Airdrop>> getWealthList(){
        return wealthList;
    }

    /**
     * Always fetches the first page (skip 0); on error only loading is reset and airdrops is not
     * posted, so observers keep the old list.
     */
    public void loadAirdrops(int type) {
        disposeByKey("getAirdropList");
        loading.postValue(true);
        Disposable disposable = queryAirdrops(type,0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAirdropsLoaded, e -> onAirdropError());
        addNamedDisposable("getAirdropList", disposable);

    }

    /**
     * Paging load: start is passed as the skip count, so start 20 asks for the 21st to 30th
     * records. The loading flag is not touched here.
     */
    public void loadWealthList(int type,int start) {
        disposeByKey("getWealthListByNext");
        Disposable disposable = queryAirdrops(type,start)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWealthListLoaded, e -> onWealthListError());
        addNamedDisposable("getWealthListByNext", disposable);

    }

    public final Single<List<Airdrop>> queryAirdrops(int type,int skip) {
        // The blocking query runs inside fromCallable, so it executes on whatever scheduler the
        // caller subscribes on.
        return Single.fromCallable(() -> {
            List<Airdrop> list = new ArrayList<>();
            AVQuery<AVObject> query = new AVQuery<>("Airdrop");
            // Type 100 orders by temperature, any other type by publishTime, both descending.
            if (type == 100){
                query.orderByDescending("temperature");
            }else {
                query.orderByDescending("publishTime");
            }
            // Page size is fixed at 10; skip is applied only for positive values, so 0 or a
            // negative value returns the first page.
            query.limit(10);
            if (skip > 0){
                query.skip(skip);
            }
            List<AVObject> results = null;
            // A failing find is caught and logged, leaving results null, so the Single still emits
            // an empty list instead of taking the error path.
            try {
                results = query.find();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (results!=null && !results.isEmpty()){
                for (AVObject avObject : results) {
                    Airdrop airdrop = new Airdrop();
                    airdrop.setPublishTime(avObject.getLong("publishTime"));
                    airdrop.setLogo(avObject.getString("logo"));
                    airdrop.setName(avObject.getString("name"));
                    airdrop.setEstimatedValue(avObject.getString("estimatedValue"));
                    airdrop.setDescription(avObject.getString("description"));
                    airdrop.setTemperature(avObject.getString("temperature"));
                    airdrop.setUrl(avObject.getString("url"));
                    list.add(airdrop);
                }
            }
            return list;
        });
    }

    /**
     * Posts an empty list rather than leaving the event unset, so observers can still stop their
     * paging UI.
     */
    public final void onWealthListError() {
        wealthList.postValue(new ArrayList<>());
    }

    public final void onAirdropError() {
        loading.postValue(false);
    }

    public final void onWealthListLoaded(List<Airdrop> data){
        wealthList.postValue(data);
    }

    public final void onAirdropsLoaded(List<Airdrop> data) {
        airdrops.postValue(data);
        loading.postValue(false);
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }
}
