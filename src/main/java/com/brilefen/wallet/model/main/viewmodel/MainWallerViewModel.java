/*
 * Holds the LiveData streams used by the main screens and fills them from RxJava jobs that run on
 * the io scheduler and deliver on the main thread. Jobs kept under a name (loadWallet, fetchToken,
 * loadBanners, initStore) dispose the pending job of that name first, so only the latest answer
 * arrives; the other jobs can overlap. Every job except the faucet reports failure through
 * postError, which getError exposes. accountType records the last type given to loadBanners or
 * loadFavorites so that refreshAll can repeat those loads.
 */
package com.brilefen.wallet.model.main.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWBannerApp;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.wealth.table.QWBanner2;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModel;
import com.selmedex.qpocket.MainApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.DAppFavoriteRepository;
import unnamed.AccountLoader;
import unnamed.KeystoreImporter;
import unnamed.TokenDao;
import unnamed.WalletMigration;
import unnamed.WalletRepository;
import unnamed.WalletRepository2;

/**
 * The main screens' view model: the current wallet (load, refresh, rename), adding a token by its
 * contract, the test-net faucet, the DApp store and wealth store banners, and the DApp favourites.
 */
public class MainWallerViewModel extends BaseAndroidViewModel {

    /**
     * Content type of the faucet request body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final KeystoreImporter walletLoader;
    public final WalletRepository tokenRepository;
    public final WalletMigration walletMigration;

    /**
     * The five getters from getCurrentWallet to walletChanged all return this one object, so
     * observers of any of them see the same values.
     */
    public final MutableLiveData<QWWallet> wallet = new MutableLiveData<>();
    public final SingleLiveEvent<String> renameResult = new SingleLiveEvent<>();
    public final SingleLiveEvent<QWToken> tokenInfo = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> tokenAddress = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> faucetResult = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> faucetError = new SingleLiveEvent<>();
    public final MutableLiveData<List<QWBannerApp>> dappBanners = new MutableLiveData<>();
    public final MutableLiveData<List<QWBanner2>> storeBanners = new MutableLiveData<>();
    public final MutableLiveData<List<DAppFavorite>> favorites = new MutableLiveData<>();
    public final MutableLiveData<List<DAppFavorite>> favoriteList = new MutableLiveData<>();
    /**
     * -1 means no account type has been asked for yet, and refreshAll then skips banners and
     * favourites.
     */
    public int accountType = -1;

    public MainWallerViewModel(MainApplication application, KeystoreImporter walletLoader,
                               WalletRepository tokenRepository, WalletMigration walletMigration) {
        super(application);
        this.walletLoader = walletLoader;
        this.tokenRepository = tokenRepository;
        this.walletMigration = walletMigration;
    }

    // ---- current wallet

    public LiveData<QWWallet> getCurrentWallet() {
        return wallet;
    }

    public LiveData<QWWallet> getSelectedWallet() {
        return wallet;
    }

    public MutableLiveData<QWWallet> getWalletLive() {
        return wallet;
    }

    public LiveData<QWWallet> walletLiveData() {
        return wallet;
    }

    public LiveData<QWWallet> walletChanged() {
        return wallet;
    }

    /**
     * Loads the current wallet, then again after the QuarkChain network's chains are read and the
     * start's balance sync; a newer request replaces a pending one.
     */
    public void loadWallet() {
        disposeByKey("loadWallet");
        // The first loadWallets emits the stored wallet at once. A failed network read falls back
        // to AppConfig.networkId and a failed sync to 0, so the second loadWallets still runs and
        // emits the synced wallet. A failure in either load or in the account lookup goes to
        // postError and ends the stream.
        addNamedDisposable("loadWallet", walletLoader.loadWallets(getApplication())
                .concatWith(tokenRepository.refreshNetworkInfo(getApplication()).onErrorReturnItem(AppConfig.networkId)
                        .flatMap(networkId -> tokenRepository.syncBalances(getApplication())).onErrorReturnItem(0)
                        .flatMap(synced -> walletLoader.loadWallets(getApplication())))
                .map(current -> {
                    // Each emitted wallet gets its current account looked up by its current
                    // address before it is posted; MainActivity relies on getCurrentAccount.
                    current.setCurrentAccount(new AccountLoader(getApplication()).findByAddress(current.getCurrentAddress()));
                    return current;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wallet::postValue, this::postError));
    }

    public void reloadWallet() {
        loadWallet();
    }

    public void refreshWallet() {
        loadWallet();
    }

    public void refreshWallets() {
        loadWallet();
    }

    /** The wallet, and the banners and favourites of the account type last asked for. */
    public void refreshAll() {
        loadWallet();
        // The banner and favourite loads use the type remembered from the last such call.
        if (accountType != -1) {
            loadBanners(accountType);
            loadFavorites(accountType);
        }
    }

    public LiveData<String> getRenameResult() {
        return renameResult;
    }

    /** Renames the current wallet and reports the new name. */
    public void renameWallet(String name) {
        QWWallet current = wallet.getValue();
        // With no wallet loaded the rename is dropped without reporting anything.
        if (current == null) {
            return;
        }
        addDisposable(Single.fromCallable(() -> {
            // The name is set on the same object the wallet LiveData holds, before the database
            // write.
            current.setName(name);
            new WalletRepository2(getApplication()).updateWallet(current);
            return name;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(renameResult::postValue, this::postError));
    }

    // ---- tokens

    public LiveData<QWToken> getTokenInfo() {
        return tokenInfo;
    }

    public LiveData<String> getTokenAddress() {
        return tokenAddress;
    }

    public LiveData<?> getError() {
        return getErrorEvent();
    }

    /** Looks a token contract up; type is the account type (1 QKC, 2 TRX, 3 ETH address checks). */
    public void fetchToken(String address, int type) {
        // Cancelling the pending lookup stops a late answer for an earlier address from replacing
        // a newer one.
        disposeByKey("fetchToken");
        addNamedDisposable("fetchToken", tokenRepository.loadTokenByAddress(getApplication(), address, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenInfo::postValue, this::postError));
    }

    /** Stores the token for the wallet's address and reports the token's address. */
    public void addToken(String walletAddress, QWToken token) {
        addDisposable(Single.fromCallable(() -> {
            new TokenDao(getApplication()).saveToken(token);
            // A token without an address is reported as an empty string.
            return token.getAddress() == null ? "" : token.getAddress();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenAddress::postValue, this::postError));
    }

    // ---- faucet

    public LiveData<String> getFaucetResult() {
        return faucetResult;
    }

    public LiveData<Boolean> getFaucetError() {
        return faucetError;
    }

    /** Asks the test-net faucet for coins of the token on the address; reports the faucet's answer. */
    public void requestFaucet(String address, String token) {
        addDisposable(Single.fromCallable(() -> {
            JSONObject body = new JSONObject();
            body.put("address", address);
            body.put("token", token);
            Request request = new Request.Builder()
                    .url(AppConfig.baseUrl + "faucet")
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // try-with-resources closes the response. A failed status or a missing body throws,
            // which ends in faucetError being set to true.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IllegalStateException("faucet " + response.code());
                }
                // Per address-and-token counter, with the two strings joined directly; it goes up
                // only after a successful answer.
                String key = address + token;
                AppPrefs.setFaucetRequestCount(getApplication(), key, AppPrefs.getFaucetRequestCount(getApplication(), key) + 1);
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(faucetResult::postValue, e -> faucetError.postValue(true)));
    }

    // ---- banners

    public LiveData<List<QWBannerApp>> getBannersLive() {
        return dappBanners;
    }

    public LiveData<List<QWBanner2>> banners() {
        return storeBanners;
    }

    /** DApp store banners of the account type, in their order. */
    public void loadBanners(int accountType) {
        // The type is kept so refreshAll can load these banners again.
        this.accountType = accountType;
        disposeByKey("loadBanners");
        addNamedDisposable("loadBanners", Single.fromCallable(() -> {
            List<QWBannerApp> result = new ArrayList<>();
            // The account type is turned by DAppViewModel.coinTypeFor into the coinType value that
            // banner records are filtered on.
            for (AVObject object : queryBanners("BannerApp", DAppViewModel.coinTypeFor(accountType))) {
                QWBannerApp banner = new QWBannerApp();
                banner.setBackgroundURL(object.getString("backgroundURL"));
                banner.setUrl(object.getString("url"));
                banner.setName(object.getString("name"));
                banner.setCategory(object.getString("category"));
                result.add(banner);
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dappBanners::postValue, this::postError));
    }

    /** Wealth store banners of the current wallet's account type. */
    public void initStore() {
        QWWallet current = wallet.getValue();
        // Without a wallet or a current account, type 1 is used.
        int type = current != null && current.getCurrentAccount() != null ? current.getCurrentAccount().getType() : 1;
        disposeByKey("initStore");
        addNamedDisposable("initStore", Single.fromCallable(() -> {
            List<QWBanner2> result = new ArrayList<>();
            for (AVObject object : queryBanners("WealthBanner", DAppViewModel.coinTypeFor(type))) {
                QWBanner2 banner = new QWBanner2();
                banner.setImage(object.getString("image"));
                banner.setLink(object.getString("link"));
                banner.setCoinType(object.getInt("coinType"));
                banner.setSource(object.getString("source"));
                result.add(banner);
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(storeBanners::postValue, this::postError));
    }

    public final List<AVObject> queryBanners(String className, int coinType) throws Exception {
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo("coinType", coinType);
        query.orderByAscending("order");
        // find runs synchronously, so callers use it only inside fromCallable on the io scheduler;
        // a null result becomes an empty list.
        List<AVObject> list = query.find();
        return list == null ? new ArrayList<>() : list;
    }

    // ---- DApp favourites

    public LiveData<List<DAppFavorite>> getFavoritesLive() {
        return favorites;
    }

    public LiveData<List<DAppFavorite>> getFavoriteList() {
        return favoriteList;
    }

    public void loadFavorites(int accountType) {
        this.accountType = accountType;
        // Same query as loadFavoriteList, but it posts to favorites and records the type for
        // refreshAll.
        addDisposable(Single.fromCallable(() -> new DAppFavoriteRepository(getApplication()).listFavorites(DAppViewModel.coinTypeFor(accountType)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favorites::postValue, this::postError));
    }

    public void loadFavoriteList(int accountType) {
        addDisposable(Single.fromCallable(() -> new DAppFavoriteRepository(getApplication()).listFavorites(DAppViewModel.coinTypeFor(accountType)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favoriteList::postValue, this::postError));
    }

    /** Exchanges the places of two favourites, then reloads the list. */
    public void swapFavorite(int accountType, String fromUrl, String toUrl) {
        addDisposable(Single.fromCallable(() -> {
            DAppFavoriteRepository repository = new DAppFavoriteRepository(getApplication());
            DAppFavorite from = repository.findByUrl(fromUrl);
            DAppFavorite to = repository.findByUrl(toUrl);
            // Both favourites must exist and differ; for example sortIndex 3 and 5 become 5 and 3.
            // Otherwise nothing changes, but the list is still reloaded.
            if (from != null && to != null && !TextUtils.equals(fromUrl, toUrl)) {
                long index = from.sortIndex;
                from.sortIndex = to.sortIndex;
                to.sortIndex = index;
                repository.update(from);
                repository.update(to);
            }
            // The list is read after the updates, so it already holds the swapped indices.
            return repository.listFavorites(DAppViewModel.coinTypeFor(accountType));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favoriteList::postValue, this::postError));
    }
}
