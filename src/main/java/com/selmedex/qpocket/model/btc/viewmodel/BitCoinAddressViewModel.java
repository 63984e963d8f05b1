/*
 * Loads, derives and saves Bitcoin receive addresses off the main thread and publishes them
 * through LiveData. loadAddresses reads stored addresses through BtcUtxoDao, creating index 0 when
 * none exist, and then refreshes their used flags. addAddress derives one new address from the
 * account's public key. Each job is registered under a name ("feach" or "addAddress"), so starting
 * it again disposes the earlier run. Both jobs raise loadingEvent when they start and clear it on
 * success or failure.
 */
package com.selmedex.qpocket.model.btc.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.BlockchainApi;
import unnamed.BtcUtxoDao;
import unnamed.NetworkUtils;
import unnamed.SegWitAddressUtil;

public class BitCoinAddressViewModel extends BaseAndroidViewModel {

    public MutableLiveData<List<QWBTCReceiveAddress>> addresses = new MutableLiveData<>();
    public MutableLiveData<QWBTCReceiveAddress> newAddress = new MutableLiveData<>();


    public BitCoinAddressViewModel(MainApplication application) {
        super(application);
    }

    public MutableLiveData<QWBTCReceiveAddress> getNewAddress() {
        return newAddress;
    }

    public void addAddress(String accountKey, String pubk, int pathIndex, boolean segWit,
                           String walletPath, int accountIndex) {
        // Drops any derivation still running, so rapid taps produce only the latest result.
        disposeByKey("addAddress");
        loadingEvent.postValue(true);
        Single<QWBTCReceiveAddress> s = Single.fromCallable(() -> {
            String address = SegWitAddressUtil.deriveAddressFromXpub(pubk, pathIndex, segWit);
            QWBTCReceiveAddress btcReceiveAddress = new QWBTCReceiveAddress();
            btcReceiveAddress.setAddress(address);
            btcReceiveAddress.setPathIndex(pathIndex);
            if (!TextUtils.isEmpty(walletPath)) {
                // The path ends in the requested index. With no wallet path, SegWit, account 0 and
                // index 5, it becomes m/49’/0’/0’/0/5.
                String path = "m/" + walletPath + "/0/" + pathIndex;
                btcReceiveAddress.setPath(path);
            } else {
                String path = segWit ? "m/49’/0’/" : "m/44’/0’/";
                path = path + accountIndex  + "’/0/";
                btcReceiveAddress.setPath(path + pathIndex);
            }
            btcReceiveAddress.setKey(accountKey);
            BtcUtxoDao dao = new BtcUtxoDao(getApplication());
            boolean isUsed = false;
            // With BTC sync on, every new address is stored as used without a lookup. Offline,
            // with sync off, it is stored as unused.
            if (AppPrefs.isBtcSyncEnabled(getApplication())) {
                isUsed = true;
            } else if (NetworkUtils.isNetworkConnected(getApplication())) {
                isUsed = BlockchainApi.hasTransactions(getApplication(), address);
            }
            btcReceiveAddress.setUsed(isUsed);
            dao.saveAddress(btcReceiveAddress);
            return btcReceiveAddress;
        });
        Disposable disposable = s.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAddressAdded, (e) -> onAddAddressError());
        addNamedDisposable("addAddress", disposable);
    }

    public final void onAddAddressError() {
        // Posting null tells the screen that no address was added while still stopping the
        // spinner.
        newAddress.postValue(null);
        loadingEvent.postValue(false);
    }

    public final void onAddressAdded(QWBTCReceiveAddress address) {
        newAddress.postValue(address);
        loadingEvent.postValue(false);
    }

    public MutableLiveData<List<QWBTCReceiveAddress>> getAddresses() {
        return addresses;
    }

    public final void onLoadError() {
        // Re-posts the current list so observers redraw with the last known data after a failure.
        addresses.postValue(addresses.getValue());
        loadingEvent.postValue(false);
    }

    public final void onLoadComplete() {
        loadingEvent.postValue(false);
    }

    public final void onAddressesReceived(List<QWBTCReceiveAddress> qwbtcReceiveAddresses) {
        addresses.postValue(qwbtcReceiveAddresses);
    }

    public void loadAddresses(QWAccount account, String walletPath) {
        disposeByKey("feach");
        // Loading is cleared by onLoadComplete or onLoadError, not by each emitted list.
        loadingEvent.postValue(true);
        Observable<List<QWBTCReceiveAddress>> observable = createAddressObservable(account, walletPath);
        Disposable disposable = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAddressesReceived, (e) -> onLoadError(), this::onLoadComplete);
        addNamedDisposable("feach", disposable);
    }

    public final Observable<List<QWBTCReceiveAddress>> createAddressObservable(QWAccount account,
                                                                               String walletPath) {
        // Emits the stored list right away so the screen fills before any network work. A second
        // emission follows only when used flags may have changed.
        return Observable.create((emitter) -> {
            BtcUtxoDao dao = new BtcUtxoDao(getApplication());
            List<QWBTCReceiveAddress> addressList = dao.getAddresses(account.getAddress());
            // An account with no stored addresses gets an index 0 entry keyed and addressed by the
            // account's own address, and that entry is saved so later loads find it.
            if (addressList == null || addressList.isEmpty()) {
                addressList = new ArrayList<>();
                boolean btcSegWit = account.isBTCSegWit();
                QWBTCReceiveAddress btcReceiveAddress = new QWBTCReceiveAddress();
                btcReceiveAddress.setKey(account.getAddress());
                btcReceiveAddress.setAddress(account.getAddress());
                btcReceiveAddress.setPathIndex(0);
                if (!TextUtils.isEmpty(walletPath)) {
                    String path = "m/" + walletPath + "/0/0";
                            btcReceiveAddress.setPath(path);
                        } else {
                            int accountIndex = account.getPathAccountIndex();
                            String path = btcSegWit ? "m/49’/0’/" : "m/44’/0’/";
                            path = path + accountIndex  + "’/0/0";
                            btcReceiveAddress.setPath(path);
                        }
                        dao.saveAddress(btcReceiveAddress);
                        addressList.add(btcReceiveAddress);
            }
            emitter.onNext(addressList);
            // With sync on, every address is marked used and saved, and the same list instance is
            // emitted again.
            if (AppPrefs.isBtcSyncEnabled(getApplication())) {
                for (QWBTCReceiveAddress address : addressList) {
                    address.setUsed(true);
                    dao.updateAddress(address);
                }
                emitter.onNext(addressList);
            } else {
                // Each active address marks at most one stored entry, the first with an equal
                // address string. Nothing is emitted again when the call returns no addresses.
                ArrayList<String> addresses = BlockchainApi.getActiveXpubAddresses(getApplication(), account);
                if (!addresses.isEmpty()) {
                    for (String address : addresses) {
                        for (QWBTCReceiveAddress a : addressList) {
                            if (TextUtils.equals(address, a.getAddress())) {
                                a.setUsed(true);
                                dao.updateAddress(a);
                                break;
                            }
                        }
                    }
                    emitter.onNext(addressList);
                }
            }
            // Completion is what clears loadingEvent, through onLoadComplete.
            emitter.onComplete();
        });
    }

}
