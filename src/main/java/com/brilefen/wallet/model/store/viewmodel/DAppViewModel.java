/*
 * Connects a DApp browser screen to wallet storage, signing services and local DApp lists through
 * RxJava streams and LiveData outputs. Most public actions first dispose the earlier subscription
 * stored under their string key, then run a repository or web3Api call on a background scheduler.
 * The result goes to a post* method on the main thread, which writes to the LiveData or
 * SingleLiveEvent the screen observes. Signing, watch and broadcast paths also set the inherited
 * loadingEvent on before the work and off in both the success and the failure handler. Recent
 * DApps are stored by a stream that emits the saved entry at once and emits it a second time if a
 * missing name or icon is later found online.
 */
package com.brilefen.wallet.model.store.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.dapp.wallet.Message;
import com.dapp.wallet.Transaction;
import com.dapp.wallet.TypedData;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import org.web3j.crypto.Hash;
import unnamed.TransactionResult;
import unnamed.UserSession;
import unnamed.UrlHelper;
import unnamed.FaviconFetcher;
import unnamed.AccountLoader;
import unnamed.DAppRepository;
import unnamed.HexUtils;
import unnamed.DAppCache;
import unnamed.KeystoreImporter;
import unnamed.DAppFavoriteRepository;
import unnamed.DAppFormatter;
import unnamed.WalletRepository;
import unnamed.RecentDAppRepository;
import unnamed.AppConfig;

/**
 * Holds three injected services and many output channels. SingleLiveEvent fields carry one-shot
 * results, and the MutableLiveData fields keep their last value for any observer that subscribes
 * later. Keyed subscriptions go through the base class's addNamedDisposable and disposeByKey, so
 * reusing a key cancels the earlier call made under that key.
 */
public class DAppViewModel extends BaseAndroidViewModel {
    public final DAppRepository dAppRepository;
    /**
     * Although typed as KeystoreImporter, this field is used only as the source of the loadWallets
     * stream in findWallet.
     */
    public final KeystoreImporter walletRepository;
    /**
     * Backs every signing, broadcast, cost and encoding call here, apart from hashMessage and
     * hashTronMessage, which hash locally with web3j.
     */
    public final WalletRepository web3Api;
    /**
     * Written only by findWallet, with the current account filled in when includeAccount was true.
     */
    public final MutableLiveData<QWWallet> walletLiveData = new MutableLiveData<>();
    /**
     * Failure handlers post an empty string here, so observers learn that a call failed but not
     * why.
     */
    public SingleLiveEvent<String> errorResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> signMessageResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> signPersonalResult = new SingleLiveEvent<>();
    public SingleLiveEvent<TransactionResult> signTransactionResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> signTypeResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> createEthWatchResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> watchMessageResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> ledgerWatchResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> watchPersonalResult = new SingleLiveEvent<>();
    public SingleLiveEvent<BigInteger[]> totalCostResult = new SingleLiveEvent<>();
    public SingleLiveEvent<ArrayList<QWDApp>> searchResult = new SingleLiveEvent<>();
    public SingleLiveEvent<ArrayList<QWDApp>> hotDAppsResult = new SingleLiveEvent<>();
    /**
     * Set only through setLoading from fetchTrxAccount. It is separate from the inherited
     * loadingEvent that the signing and broadcast paths toggle.
     */
    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public SingleLiveEvent<TransactionResult> trxSignTransactionResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> trxSignMessageResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> trxCreateWatchResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> trxWatchResult = new SingleLiveEvent<>();
    public SingleLiveEvent<ArrayList<String>> stringListResult = new SingleLiveEvent<>();
    public SingleLiveEvent<String> trxWatchPersonalResult = new SingleLiveEvent<>();
    public MutableLiveData<List<DAppFavorite>> favoriteDAppsLiveData = new MutableLiveData<>();
    /**
     * Receives the result of the three raw-transaction sends. An empty string marks a failure, and
     * being LiveData, it replays the last value to new observers.
     */
    public final MutableLiveData<String> titleResult = new MutableLiveData<>();
    public final SingleLiveEvent<QWRecentDApp> recentDAppResult = new SingleLiveEvent<>();
    /**
     * Receives the integers from loadWealth and playDApp, and 0 when either of them fails.
     */
    public SingleLiveEvent<Integer> errorCodeResult = new SingleLiveEvent<>();

    /**
     * All three services come in through the constructor, and none of them is replaced afterwards
     * because the fields are final.
     */
    public DAppViewModel(Application application,
                         KeystoreImporter walletRepository,
                         WalletRepository web3Api,
                         DAppRepository dAppRepository) {
        super(application);
        this.walletRepository = walletRepository;
        this.web3Api = web3Api;
        this.dAppRepository = dAppRepository;
    }

    /**
     * A blocking jsoup fetch that returns the text of the first title element inside the first
     * head element. Any exception, whether a network error or a missing head or title, returns an
     * empty string, so callers test the result with TextUtils.isEmpty. resolveRecentDApp calls it
     * off the main thread.
     */
    public static String fetchPageTitle(String url) {
        try {
            org.jsoup.nodes.Document doc = Jsoup.connect(url).get();
            // Both get(0) calls throw when the page has no head or no title. The catch below turns
            // that into an empty string.
            org.jsoup.select.Elements elementsByTag = doc.select("head").get(0).select("title");
            return elementsByTag.get(0).text();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the icon only from DAppCache. It returns an empty string when no entry is cached for
     * the URL, and no network call is made.
     */
    public static String getDAppIconUrl(Context context, String url) {
        String iconUrl = "";
        QWDApp dApp = DAppCache.getCachedApp(context, url);
        if (dApp != null) {
            iconUrl = dApp.getIconUrl();
        }
        return iconUrl;
    }

    /**
     * Keyed as "getTrxAccount", so a repeated call cancels the sync still running. Each value the
     * sync emits goes straight to setLoading, and any error goes to postError.
     */
    public void fetchTrxAccount(QWWallet wallet) {
        disposeByKey("getTrxAccount");
        addNamedDisposable("getTrxAccount",
                web3Api.syncAccount(getApplication(), wallet.getCurrentAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::setLoading,
                                error -> postError()
                        ));
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread. The caller's
     * observeOn(mainThread) ensures that.
     */
    public final void setLoading(Boolean isLoading) {
        loadingState.setValue(isLoading);
    }

    /**
     * postValue on errorResult is delivered later, but loadingEvent.setValue is synchronous and
     * must run on the main thread. Every caller reaches this through observeOn(mainThread).
     */
    public final void postError() {
        errorResult.postValue("");
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * This and the next post* methods pair one result channel with turning loading off, which
     * balances the setValue(true) done in the matching request method.
     */
    public final void postSignPersonalResult(String result) {
        signPersonalResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    public final void postSignTransactionResult(TransactionResult result) {
        signTransactionResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    public final void postSignMessageResult(String result) {
        signMessageResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));

    }

    /**
     * Shared by trxSignTransaction only. The message variant below is shared by two TRX signing
     * methods.
     */
    public final void postTrxSignTransactionResult(TransactionResult result) {
        trxSignTransactionResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));

    }

    /**
     * Both trxSignMessage and trxSignPersonalMessage end here, so observers of
     * trxSignMessageResult cannot tell which request produced a value.
     */
    public final void postTrxSignMessageResult(String result) {
        trxSignMessageResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));

    }

    public final void postSignTypeResult(String result) {
        signTypeResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));

    }

    /**
     * Fire-and-forget. Both success and error are ignored. The key still cancels an earlier push
     * that has not finished.
     */
    public void pushHotDApp(String remark) {
        disposeByKey("pushHotDApp");
        addNamedDisposable("pushHotDApp",
                dAppRepository.saveHotDApp(remark)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {// 没有返回结果
                                },
                                error -> {
                                }
                        ));

    }

    /**
     * The same as findWallet(true), so the wallet arrives with its current account loaded.
     */
    public void loadWallet() {
        findWallet(true);
    }

    /**
     * Changes the wallet passed in and returns the same object. In findWallet it runs inside map,
     * so the AccountLoader lookup happens off the main thread.
     */
    public final QWWallet resolveAccount(QWWallet wallet, boolean includeAccount) {
        if (includeAccount) {
            wallet.setCurrentAccount(new AccountLoader(getApplication()).findByAddress(wallet.getCurrentAddress()));
        }
        return wallet;
    }

    /**
     * Maps a load type to the value passed to listFavorites: 1 and any unknown value give
     * 99999999, 2 gives 60, 3 gives 195, and 4 and 5 give 0. For example, loadType 3 calls
     * listFavorites(195). coinTypeFor uses the same numbers, except that it maps 5 to 99999999.
     * This runs synchronously, and fetchFavoriteDApps moves it off the main thread.
     */
    public final List<DAppFavorite> loadFavoriteDApps(int loadType) {
        int type = 99999999;
        switch (loadType) {
            case 1:
                type = 99999999;
                break;
            case 2:
                type = 60;
                break;
            case 3:
                type = 195;
                break;
            case 4:
            case 5:
                type = 0;
                break;
            default:
                break;
        }
        // A new repository is built on every call from the Application context, so no repository
        // instance is shared between calls.
        DAppFavoriteRepository repository = new DAppFavoriteRepository(getApplication());
        return repository.listFavorites(type);
    }

    /**
     * Keyed so that a newer search cancels an older one. Results for an earlier keyword then
     * cannot arrive after those for the later one. A failure posts an empty list, so the screen
     * always receives an answer.
     */
    public void searchDApp(String keyword, int type) {
        disposeByKey("searchDApp");
        addNamedDisposable("searchDApp",
                dAppRepository.searchDApps(getApplication(), keyword, type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postSearchResult,
                                error -> postSearchFailure()
                        ));

    }

    /**
     * Uses postValue, so it would also work from a background thread, although here it is reached
     * on the main thread.
     */
    public final void postSearchResult(ArrayList<QWDApp> apps) {
        searchResult.postValue(apps);
    }

    public final void postSearchFailure() {
        searchResult.postValue(new ArrayList<>());
    }

    /**
     * force is passed through to the repository unchanged. Errors are ignored, so on failure
     * hotDAppsResult keeps whatever it last delivered.
     */
    public void loadHotDApps(int coinType, boolean force) {
        disposeByKey("getHotDApp");
        addNamedDisposable("getHotDApp",
                dAppRepository.fetchHotDApps(getApplication(), coinType, force)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postHotDApps,
                                error -> {
                                }
                        ));

    }

    public final void postHotDApps(ArrayList<QWDApp> apps) {
        hotDAppsResult.postValue(apps);
    }

    /**
     * A getter that exposes the same instance the search handlers post to.
     */
    public SingleLiveEvent<ArrayList<QWDApp>> getSearchResult() {
        return searchResult;
    }

    public SingleLiveEvent<ArrayList<QWDApp>> getHotDAppsResult() {
        return hotDAppsResult;
    }

    /**
     * The transaction's value, nonce, gas price, destination and payload are sent with the sender
     * address. The result is a BigInteger array posted to totalCostResult. tx.recipient must be
     * non-null because toString is called on it.
     */
    public void fetchTotalCost(Transaction tx, String fromAddress) {
        // A new cost request cancels one still pending under "getTotalCost".
        disposeByKey("getTotalCost");
        addNamedDisposable("getTotalCost",
                web3Api.fetchUtxoSummary(
                        tx.value, tx.nonce, tx.gasPrice, fromAddress, tx.recipient.toString(), tx.payload)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postTotalCost,
                                error -> postError()
                        ));
    }

    /**
     * includeAccount controls whether the current account is loaded from storage for the wallet's
     * current address before it is posted. Errors go to the base class postError(Throwable), not
     * the no-argument postError.
     */
    public void findWallet(boolean includeAccount) {
        // Keyed so that only the latest wallet load posts to walletLiveData.
        disposeByKey("findWallet");
        addNamedDisposable("findWallet",
                walletRepository.loadWallets(getApplication())
                        .map(wallet -> resolveAccount(wallet, includeAccount))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postWallet,
                                this::postError
                        ));
    }

    /**
     * postValue means a quick second load can replace the first before observers see it. The
     * LiveData keeps only the last wallet.
     */
    public final void postWallet(QWWallet wallet) {
        walletLiveData.postValue(wallet);
    }

    /**
     * The array is posted as received, and its layout is whatever fetchUtxoSummary returns.
     */
    public final void postTotalCost(BigInteger[] totalCost) {
        this.totalCostResult.postValue(totalCost);
    }

    /**
     * These three sends of a signed raw transaction are not keyed, so overlapping calls can each
     * post to titleResult, and the last one to finish wins. Each call sets loading on, and both
     * success and failure set it off.
     */
    public void sendQkcTransaction(String url) {
        // Loading is turned on before the request. postTitle or postTitleFailure turns it off.
        loadingEvent.setValue(Boolean.valueOf(true));
        addDisposable(web3Api.sendRawTransaction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTitle,
                        error -> postTitleFailure()
                ));
    }

    /**
     * Follows the same pattern as sendQkcTransaction, only with the Eth raw-transaction call.
     */
    public void sendEthTransaction(String url) {
        loadingEvent.setValue(Boolean.valueOf(true));
        addDisposable(web3Api.sendEthRawTransaction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTitle,
                        error -> postTitleFailure()
                ));

    }

    /**
     * Uses fetchTrxAccountBalance with the given string, and its String result goes to titleResult
     * like the other two sends.
     */
    public void sendTrxTransaction(String url) {
        loadingEvent.setValue(Boolean.valueOf(true));
        addDisposable(web3Api.fetchTrxAccountBalance(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTitle,
                        error -> postTitleFailure()
                ));
    }

    /**
     * The empty title is how observers detect a failed send, since nothing is posted to
     * errorResult here.
     */
    public final void postTitleFailure() {
        titleResult.postValue("");
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * On success, the string returned by the send call becomes the title value.
     */
    public final void postTitle(String title) {
        titleResult.postValue(title);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Works on the object returned by QWRecentDApp.copy rather than the argument, because the
     * background stream fills in and changes fields. It is not keyed, and errors are ignored.
     * postRecentDApp may receive one or two emissions.
     */
    public void saveRecentDApp(QWRecentDApp dApp, int chainId) {
        QWRecentDApp item = QWRecentDApp.copy(dApp);
        addDisposable(resolveRecentDApp(item, chainId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postRecentDApp,
                        error -> {
                        }
                ));
    }

    /**
     * Runs entirely inside Observable.create on the subscriber's thread, and it makes blocking
     * database and network calls. It emits once after saving with local fallbacks. If a name or
     * icon was missing and one is found online, it updates the stored row and any matching
     * favorite, then emits again. For example, a DApp saved with no name first emits with its host
     * as the name, then emits again with the page title.
     */
    public final Observable<QWRecentDApp> resolveRecentDApp(QWRecentDApp dApp, int chainId) {
        return Observable.create(emitter -> {
            RecentDAppRepository repository = new RecentDAppRepository(getApplication());
            // An existing entry with the same URL passes its three description fields to the new
            // entry and is then deleted, so the URL keeps a single row.
            QWRecentDApp existApp = repository.findByUrl(dApp.getUrl());
            if (existApp != null) {
                dApp.setDescription(existApp.getDescription());
                dApp.setDescriptionCn(existApp.getDescriptionCn());
                dApp.setDescriptionKo(existApp.getDescriptionKo());
                repository.delete(existApp);
            }
            // The original name and icon are captured before the fallbacks are filled in. The
            // later check on them can then still tell what was missing, even though dApp now holds
            // the fallback values.
            final String name = dApp.getName();
            final String iconUrl = dApp.getIconUrl();
            if (TextUtils.isEmpty(name)) {
                // Falls back to the URL's host so the first emission always has a non-empty name.
                dApp.setName(DAppFormatter.getHost(dApp.getUrl()));
            }
            if (TextUtils.isEmpty(iconUrl)) {
                dApp.setIconUrl(DAppFormatter.getIconUrl(getApplication(), dApp.getUrl()));
            }
            repository.save(dApp);

            // Keep at most 10 recent entries
            List<QWRecentDApp> list = repository.listRecent(coinTypeFor(chainId));
            while (list.size() > 10) {
                repository.delete(list.get(list.size() - 1));
                list.remove(list.size() - 1);
            }
            // This first emission gives the screen the entry as saved, before any slow network
            // lookup starts.
            emitter.onNext(dApp);

            // Network lookups happen only when the caller supplied no name or no icon. Otherwise
            // the stream completes after the first emission.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(iconUrl)) {
                String baseUrl = UrlHelper.baseUrl(dApp.getUrl());
                boolean changed = false;
                if (TextUtils.isEmpty(name)) {
                    // Tries the full URL first. Only an empty result falls back to parsing the
                    // base URL.
                    String remoteTitle = fetchPageTitle(dApp.getUrl());
                    try {
                        if (TextUtils.isEmpty(remoteTitle)) {
                            URL url = new URL(baseUrl);
                            // Jsoup.parse(URL, int) takes a timeout in milliseconds, so this
                            // fallback waits up to 3 seconds. Its exceptions are only printed, and
                            // the title stays empty.
                            org.jsoup.nodes.Document doc = Jsoup.parse(url, 3000);
                            remoteTitle = doc.head().getElementsByTag("title").text();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(remoteTitle)) {
                        dApp.setName(remoteTitle);
                        changed = true;
                    }
                }
                if (TextUtils.isEmpty(iconUrl)) {
                    // Checks DAppCache first, and calls FaviconFetcher on the base URL only when
                    // the cache has nothing. A fetch failure is printed and leaves remoteIcon
                    // empty.
                    String remoteIcon = getDAppIconUrl(getApplication(), dApp.getUrl());
                    if (TextUtils.isEmpty(remoteIcon)) {
                        try {
                            remoteIcon = FaviconFetcher.fetchIcon(baseUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(remoteIcon)) {
                            dApp.setIconUrl(remoteIcon);
                            changed = true;
                        }
                    }
                }
                // changed is true only when a remote title or favicon was actually set. Without
                // it, the row update, the favorite update and the second emission are all skipped.
                if (changed) {
                    repository.update(dApp);

                    DAppFavoriteRepository favoriteRepository = new DAppFavoriteRepository(getApplication());
                    DAppFavorite existFavorite = favoriteRepository.findByUrl(dApp.getUrl());
                    // When a favorite exists for the same URL, it takes the remote name and icon too.
                    if (existFavorite != null) {
                        existFavorite.setName(dApp.getName());
                        existFavorite.setIconUrl(dApp.getIconUrl());
                        favoriteRepository.update(existFavorite);
                    }
                    emitter.onNext(dApp);
                }
            }
            // Completes in every path that does not throw. An exception from a repository call
            // before this point ends the stream with an error, which saveRecentDApp ignores.
            emitter.onComplete();
        });
    }

    public final void postRecentDApp(QWRecentDApp dApp) {
        recentDAppResult.postValue(dApp);
    }

    /**
     * Maps a chain id to the number used as the recent-list filter: 2 gives 60, 3 gives 195, 4
     * gives 0, and any other value gives 99999999. For example, coinTypeFor(7) is 99999999.
     */
    public static int coinTypeFor(int chainId) {
        switch (chainId) {
            case 2:
                return 60;
            case 3:
                return 195;
            case 4:
                return 0;
            default:
                return 99999999;
        }
    }

    /**
     * POSTs an empty form to AppConfig.baseUrl plus "joinWealth", using the HTTP client from
     * LoginViewModel. Code 200 stores the user's pts in the session, sets needSync to 1 and
     * returns earnedPts. Code 20606 returns 20606. Any other code, or a missing body, returns 0.
     * IO or JSON exceptions go to resetErrorCode, which also posts 0.
     */
    public void loadWealth() {
        disposeByKey("taskWealth");
        addNamedDisposable("taskWealth",
                Single.fromCallable(() -> {
                    FormBody requestBody = new FormBody.Builder().build();
                    String url = AppConfig.baseUrl + "joinWealth";
                    final Request request = new Request.Builder()
                            .post(requestBody)
                            .url(url)
                            .build();
                    Response response = LoginViewModel.createHttpClient(getApplication()).newCall(request).execute();
                    // A null body skips parsing and falls through to return 0.
                    if (response.body() != null) {
                        String str = response.body().string();
                        JSONObject object = new JSONObject(str);
                        final int code = object.getInt("code");
                        if (code == 200) {
                            JSONObject jsonData = object.getJSONObject("data");
                            JSONObject user = jsonData.getJSONObject("user");
                            UserSession preferences = UserSession.get(getApplication());
                            // The session account is changed and saved before the Single emits, so
                            // observers of errorCodeResult see a session that is already updated.
                            preferences.getAccount().points = user.getInt("pts");
                            preferences.getAccount().needSync = 1;
                            preferences.save();
                            return user.getInt("earnedPts");
                        } else if (code == 20606) {
                            return 20606;
                        }
                    }
                    return 0;
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postErrorCode,
                                error -> resetErrorCode()
                        ));
    }

    /**
     * The meaning of the posted integer depends on the caller: a points count, a server code, or
     * the value from doDailyTask.
     */
    public final void postErrorCode(int code) {
        errorCodeResult.postValue(code);
    }

    /**
     * Posts 0, which is the same value loadWealth returns for an unrecognised response.
     */
    public final void resetErrorCode() {
        errorCodeResult.postValue(0);
    }

    /**
     * Keyed separately from loadWealth, so the two tasks can run at the same time, and both post
     * to errorCodeResult.
     */
    public void playDApp() {
        disposeByKey("taskPlayDApp");
        addNamedDisposable("taskPlayDApp",
                LoginViewModel.doDailyTask(getApplication(), "dapp")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postErrorCode,
                                error -> resetErrorCode()
                        ));
    }

    /**
     * All signing and watch requests follow the same order. The previous request under the key is
     * disposed, loading is set on, and then the new work is started. Success handlers set loading
     * off, and the shared error path posts an empty errorResult and also sets loading off.
     */
    public void signTypedMessage(String address, String fromDomain, Message<TypedData[]> callbackId) {
        // Only callbackId.content, the typed-data array, is sent together with the address and the
        // domain.
        disposeByKey("signTypeMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("signTypeMessage",
                web3Api.signTypedDataRemote(address, fromDomain, callbackId.content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postSignTypeResult,
                        error -> postError()
                ));
    }

    /**
     * Returns a String that goes to createEthWatchResult. The Ledger variant below calls
     * signTransactionHash instead and posts to its own channel.
     */
    public void createEthWatchTransaction(String address, Transaction tx) {
        disposeByKey("createETHWatchTransaction");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("createETHWatchTransaction",
                web3Api.signTransactionJson(address, tx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postEthWatchTx,
                        error -> postError()
                ));

    }

    /**
     * Uses its own key, so it does not cancel a pending createEthWatchTransaction.
     */
    public void createEthWatchTransactionLedger(String address, Transaction tx) {
        disposeByKey("createETHWatchTransactionLedger");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("createETHWatchTransactionLedger",
                web3Api.signTransactionHash(address, tx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postLedgerWatchTx,
                        error -> postError()
                ));

    }

    /**
     * Used only by createEthWatchTransaction.
     */
    public final void postEthWatchTx(String result) {
        createEthWatchResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Used only by createEthWatchTransactionLedger.
     */
    public final void postLedgerWatchTx(String result) {
        ledgerWatchResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Sends the message content through fetchRemoteString, and the returned string becomes
     * signPersonalResult.
     */
    public void signPersonalMessage(String address, String fromDomain, Message<String> callbackId) {
        disposeByKey("signPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("signPersonalMessage",
                web3Api.fetchRemoteString(address, fromDomain, callbackId.content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postSignPersonalResult,
                        error -> postError()
                ));
    }

    /**
     * broadcastTransaction receives the whole Transaction and returns the TransactionResult that
     * is posted to signTransactionResult.
     */
    public void signTransaction(String address, String fromDomain, Transaction tx) {
        disposeByKey("signTransaction");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("signTransaction",
                web3Api.broadcastTransaction(address, fromDomain, tx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postSignTransactionResult,
                        error -> postError()
                ));
    }

    /**
     * Follows the personal-sign pattern, but calls fetchRemoteRecord and posts to
     * signMessageResult.
     */
    public void signMessage(String address, String fromDomain, Message<String> callbackId) {
        disposeByKey("signMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("signMessage",
                web3Api.fetchRemoteRecord(address, fromDomain, callbackId.content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postSignMessageResult,
                        error -> postError()
                ));
    }

    /**
     * Takes separate from and to addresses instead of a Transaction object, and passes the
     * Application as context.
     */
    public void trxSignTransaction(String fromAddress, String toAddress, String fromDomain) {
        disposeByKey("trxSignTransaction");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxSignTransaction",
                web3Api.fetchTrxTransactionDetail(getApplication(), fromAddress, toAddress, fromDomain)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTrxSignTransactionResult,
                        error -> postError()
                ));
    }

    /**
     * Its key differs from trxSignPersonalMessage's, so both can be pending at once, yet both post
     * to trxSignMessageResult.
     */
    public void trxSignMessage(String address, String fromDomain, Message<String> callbackId) {
        disposeByKey("trxSignMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxSignMessage",
                web3Api.signTrxMessage(getApplication(), address, fromDomain, callbackId.content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTrxSignMessageResult,
                        error -> postError()
                ));
    }

    public void trxSignPersonalMessage(String address, String fromDomain, Message<String> callbackId) {
        disposeByKey("trxSignPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxSignPersonalMessage",
                web3Api.signTrxPersonalMessage(getApplication(), address, fromDomain, callbackId.content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::postTrxSignMessageResult,
                        error -> postError()
                ));
    }

    /**
     * Wraps the value from fetchTrxAccountInfo in JSON with coinType fixed at 195 and fromAddress
     * as "from".
     */
    public void trxCreateWatchTransaction(String fromAddress, String fromDomain) {
        disposeByKey("trxCreateWatchTransaction");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxCreateWatchTransaction",
                web3Api.fetchTrxAccountInfo(getApplication(), fromDomain)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", 195);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            // A fresh random UUID as salt makes two identical requests produce
                            // different JSON strings.
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postTrxCreateWatch,
                                error -> postError()
                        ));
    }

    public final void postTrxCreateWatch(String result) {
        trxCreateWatchResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Hashes the content locally with hashTronMessage and posts to trxWatchResult, not
     * trxWatchPersonalResult. It shares the key "trxWatchPersonalMessage" with trxWatchPersonal,
     * so a call to either cancels the other.
     */
    public void watchTrxPersonalMessage(String fromAddress, Message<String> callbackId) {
        disposeByKey("trxWatchPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxWatchPersonalMessage",
                hashTronMessage(callbackId.content)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", 195);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postTrxWatch,
                                error -> postError()
                        ));
    }

    /**
     * Sends the content through encodeMessage without adding any JSON wrapper, and posts the
     * result to trxWatchPersonalResult.
     */
    public void trxWatchPersonal(Message<String> callbackId) {
        disposeByKey("trxWatchPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxWatchPersonalMessage",
                web3Api.encodeMessage(callbackId.content)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postTrxWatchPersonal,
                                error -> postError()
                        ));
    }

    /**
     * The only writer of trxWatchPersonalResult.
     */
    public final void postTrxWatchPersonal(String result) {
        trxWatchPersonalResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Hashes the content with hashMessage. Content that is not hex fails the Single and reaches
     * postError.
     */
    public void watchTrxMessage(String fromAddress, Message<String> callbackId) {
        disposeByKey("trxWatchMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("trxWatchMessage",
                hashMessage(callbackId.content)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", 195);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postTrxWatch,
                                error -> postError()
                        ));
    }

    /**
     * Reached from both watchTrxPersonalMessage and watchTrxMessage.
     */
    public final void postTrxWatch(String result) {
        trxWatchResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * Unlike the TRX watch methods, coinType comes from the caller and is written into the JSON as
     * given.
     */
    public void watchEthMessage(int coinType, String fromAddress, Message<String> callbackId) {
        disposeByKey("watchMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("watchMessage",
                web3Api.signEthereumMessage(callbackId.content)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", coinType);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postWatchMessage,
                                error -> postError()
                        ));
    }

    /**
     * Posts to watchMessageResult, like watchEthMessage. It shares the key "watchPersonalMessage"
     * with watchPersonalMessage, so the two cancel each other.
     */
    public void watchEthPersonalMessage(int coinType, String fromAddress, Message<String> callbackId) {
        disposeByKey("watchPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("watchPersonalMessage",
                web3Api.signEthereumMessageDigest(callbackId.content)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", coinType);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postWatchMessage,
                                error -> postError()
                        ));
    }

    /**
     * The typed-data array goes to signTypedDataArray with fromAddress, and its result is wrapped
     * in the same coinType, from, hash and salt JSON.
     */
    public void watchTypedMessage(int coinType, String fromAddress, Message<TypedData[]> callbackId) {
        disposeByKey("watchTypeMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("watchTypeMessage",
                web3Api.signTypedDataArray(fromAddress, callbackId.content)
                        .map(hashResult -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("coinType", coinType);
                            jsonObject.put("from", fromAddress);
                            jsonObject.put("hash", hashResult);
                            jsonObject.put("salt", UUID.randomUUID().toString());
                            return jsonObject.toString();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postWatchMessage,
                                error -> postError()
                        ));
    }

    /**
     * Sends the content through encodeMessage and posts the result as is to watchPersonalResult.
     */
    public void watchPersonalMessage(Message<String> callbackId) {
        disposeByKey("watchPersonalMessage");
        loadingEvent.setValue(Boolean.valueOf(true));
        addNamedDisposable("watchPersonalMessage",
                web3Api.encodeMessage(callbackId.content)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postWatchPersonalResult,
                                error -> postError()
                        ));
    }

    /**
     * Shared by the three Eth watch methods, which post the JSON strings they build here.
     */
    public final void postWatchMessage(String result) {
        watchMessageResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    public final void postWatchPersonalResult(String result) {
        watchPersonalResult.postValue(result);
        loadingEvent.setValue(Boolean.valueOf(false));
    }

    /**
     * The argument is passed to loadFavoriteDApps as its load type, so it goes through that switch
     * rather than being used directly. For example, 2 lists favorites stored under 60. Errors are
     * ignored.
     */
    public void fetchFavoriteDApps(int coinType) {
        disposeByKey("getFavoriteDAppList");
        addNamedDisposable("getFavoriteDAppList",
                Single.fromCallable(() -> loadFavoriteDApps(coinType))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::postFavoriteDApps,
                                error -> {
                                }
                        ));
    }

    /**
     * Being LiveData, it keeps the last list for observers that attach later.
     */
    public final void postFavoriteDApps(List<DAppFavorite> pairList) {
        favoriteDAppsLiveData.postValue(pairList);
    }

    /**
     * Decodes the message as hex, hashes the raw bytes with Keccak-256 and returns the digest
     * hex-encoded. Input that is not valid hex fails the Single, which reaches postError in
     * watchTrxMessage.
     */
    public final Single<String> hashMessage(String msg) {
        return Single.fromCallable(() -> HexUtils.encode(Hash.sha3(HexUtils.hexToBytes(msg))));
    }

    /**
     * Decodes the hex content and puts a fixed text header in front of the bytes. It then hashes
     * the result with Keccak-256 and returns the digest hex-encoded.
     */
    public final Single<String> hashTronMessage(String msg) {
        return Single.fromCallable(() -> {
            byte[] message = HexUtils.hexToBytes(msg);
            // The header is a constant 24-byte value and does not change with the message length.
            // For a 32-byte message, full is 56 bytes.
            byte[] header = "\u0019TRON Signed Message:\n32".getBytes("UTF-8");
            // The header bytes are copied first and the message bytes after them, so the hash
            // input is header followed by message.
            byte[] full = new byte[header.length + message.length];
            System.arraycopy(header, 0, full, 0, header.length);
            System.arraycopy(message, 0, full, header.length, message.length);
            // This is the same web3j Keccak-256 that hashMessage uses. The two methods differ only
            // in the header.
            byte[] digest = org.web3j.crypto.Hash.sha3(full);
            return HexUtils.encode(digest);
        });
    }

    /**
     * The getters below return the channel instances themselves, so observers attach to the same
     * objects that the post* methods write to.
     */
    public MutableLiveData<QWWallet> getWalletLiveData() {
        return walletLiveData;
    }

    public SingleLiveEvent<TransactionResult> getSignTransactionResult() {
        return signTransactionResult;
    }

    public SingleLiveEvent<String> getSignTypeResult() {
        return signTypeResult;
    }

    public SingleLiveEvent<BigInteger[]> getTotalCostResult() {
        return totalCostResult;
    }

    public SingleLiveEvent<String> getErrorResult() {
        return errorResult;
    }

    public SingleLiveEvent<String> getSignMessageResult() {
        return signMessageResult;
    }

    public SingleLiveEvent<String> getSignPersonalResult() {
        return signPersonalResult;
    }

    /**
     * Returns loadingState, which only fetchTrxAccount drives. It is not the inherited
     * loadingEvent that the signing paths toggle.
     */
    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public SingleLiveEvent<String> getCreateEthWatchResult() {
        return createEthWatchResult;
    }

    public SingleLiveEvent<String> getWatchMessageResult() {
        return watchMessageResult;
    }

    public SingleLiveEvent<String> getWatchPersonalResult() {
        return watchPersonalResult;
    }

    public SingleLiveEvent<TransactionResult> getTrxSignTransactionResult() {
        return trxSignTransactionResult;
    }

    public SingleLiveEvent<String> getTrxSignMessageResult() {
        return trxSignMessageResult;
    }

    public SingleLiveEvent<String> getTrxCreateWatchResult() {
        return trxCreateWatchResult;
    }

    public SingleLiveEvent<String> getTrxWatchResult() {
        return trxWatchResult;
    }

    public SingleLiveEvent<ArrayList<String>> getStringListResult() {
        return stringListResult;
    }

    public SingleLiveEvent<String> getTrxWatchPersonalResult() {
        return trxWatchPersonalResult;
    }

    public SingleLiveEvent<String> getLedgerWatchResult() {
        return ledgerWatchResult;
    }

    public MutableLiveData<List<DAppFavorite>> getFavoriteDAppsLiveData() {
        return favoriteDAppsLiveData;
    }

    /**
     * Exposed as MutableLiveData, so an observer attaching after a send still sees the last title
     * or the empty failure value.
     */
    public MutableLiveData<String> getTitleResult() {
        return titleResult;
    }

    public SingleLiveEvent<QWRecentDApp> getRecentDAppResult() {
        return recentDAppResult;
    }

    /**
     * Carries the results of both loadWealth and playDApp, with 0 for failures.
     */
    public SingleLiveEvent<Integer> getErrorCodeResult() {
        return errorCodeResult;
    }
}
