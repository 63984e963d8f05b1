/*
 * Holds the public sale screen's state in LiveData fields that the screen observes, and fills them
 * from the KeystoreImporter and WalletRepository streams. Each loader subscribes on the io
 * scheduler, delivers on the main thread and is registered under its own name through
 * addNamedDisposable. Paging takes two steps: refreshTransactions publishes the first list, and
 * fetchTransactions appends each later page to the TransactionPage currently in pageLiveData,
 * which the screen seeds with setTransactionPage. fetchTransactions also records the next session
 * key in AppConfig and AppPrefs.
 */
package com.brilefen.wallet.model.transaction.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.MainApplication;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.AccountLoader;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.KeystoreImporter;
import unnamed.TokenWrapper;
import unnamed.TransactionPage;
import unnamed.WalletRepository;

/**
 * The public sale screen's data: the current wallet, the user's balance of the sale token, the
 * sale's two balances, and the token's transactions, the first page and later pages.
 */
public class PublicSaleDetailViewModel extends BaseAndroidViewModel {

    public final KeystoreImporter repository;
    public final WalletRepository dataSource;

    public final MutableLiveData<QWWallet> walletLiveData = new MutableLiveData<>();
    public final MutableLiveData<TokenWrapper> balanceLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<QWPublicTokenTransaction>> transactionsLiveData = new MutableLiveData<>();
    public final MutableLiveData<QWBalance[]> balancesLiveData = new MutableLiveData<>();
    public final MutableLiveData<TransactionPage> pageLiveData = new MutableLiveData<>();
    /**
     * Set to false when loading the wallet, the balance stream or a later page fails. Nothing in
     * this class sets it to true.
     */
    public final SingleLiveEvent<Boolean> loadingState = new SingleLiveEvent<>();

    public PublicSaleDetailViewModel(MainApplication application, KeystoreImporter repository, WalletRepository dataSource) {
        super(application);
        this.repository = repository;
        this.dataSource = dataSource;
    }

    public MutableLiveData<QWWallet> getWalletLiveData() {
        return walletLiveData;
    }

    public MutableLiveData<TokenWrapper> getBalanceLiveData() {
        return balanceLiveData;
    }

    public MutableLiveData<List<QWPublicTokenTransaction>> getTransactionsLiveData() {
        return transactionsLiveData;
    }

    public MutableLiveData<QWBalance[]> getBalancesLiveData() {
        return balancesLiveData;
    }

    public MutableLiveData<TransactionPage> getPageLiveData() {
        return pageLiveData;
    }

    public SingleLiveEvent<Boolean> getLoadingState() {
        return loadingState;
    }

    /**
     * Seeds or replaces the page that fetchTransactions appends to. Because it uses setValue, it
     * must be called on the main thread.
     */
    public void setTransactionPage(TransactionPage page) {
        pageLiveData.setValue(page);
    }

    /** Loads the current wallet with its current account. */
    public void load() {
        // The map runs before observeOn moves delivery to the main thread, so the account lookup
        // by the wallet's current address runs off the main thread. An error only sets
        // loadingState to false and leaves walletLiveData unchanged.
        addNamedDisposable("loadWallet", repository.loadWallets(getApplication())
                .map(w -> {
                    w.setCurrentAccount(new AccountLoader(getApplication()).findByAddress(w.getCurrentAddress()));
                    return w;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletLiveData::setValue, e -> loadingState.setValue(false)));
    }

    /** Follows the account's balance of the token: the stored value first, then the fetched one. */
    public void subscribeBalance(QWAccount account, QWToken token) {
        // The stream may emit more than once. Each emission replaces the shown balance.
        addNamedDisposable("subscribeBalance", dataSource.observeTokenRecords(getApplication(), account, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balanceLiveData::setValue, e -> loadingState.setValue(false)));
    }

    /** The sale's two balances: the user's token balance and what is left for sale. */
    public void loadBalance(QWAccount account, QWToken token) {
        // On error the screen receives an empty array rather than nothing, so it must handle
        // having no balances.
        addNamedDisposable("loadBalance", dataSource.loadTokenBalances(getApplication(), account, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balancesLiveData::setValue, e -> balancesLiveData.setValue(new QWBalance[0])));
    }

    /** The first page of the token's transactions; forceLoadAll also refetches stored ones. */
    public void refreshTransactions(String tokenAddress, boolean forceLoadAll) {
        // On error an empty list is published, which replaces any list shown before.
        addNamedDisposable("refreshTransactions", dataSource.observePublicTokenTransactions(getApplication(), tokenAddress, forceLoadAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(transactionsLiveData::setValue, e -> transactionsLiveData.setValue(new ArrayList<>())));
    }

    /**
     * The next page from the session key; it is added to the shown page, and the key for the page
     * after it is kept for the token.
     */
    public void fetchTransactions(String tokenAddress, String sessionKey) {
        addNamedDisposable("fetchTransactions", dataSource.loadMorePublicTokenTransactions(getApplication(), tokenAddress, sessionKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The session key moves on to the next page key, and that key is stored per
                    // token address, so a later fetch continues from there.
                    AppConfig.sessionKey = AppConfig.nextPage;
                    AppPrefs.setNextPage(getApplication(), tokenAddress, AppConfig.nextPage);
                    // Read on the main thread inside the subscriber, so it is the page as shown
                    // when this result arrives. With no page yet, the new page holds only the
                    // fetched items.
                    TransactionPage current = pageLiveData.getValue();
                    TransactionPage page = new TransactionPage();
                    List<QWPublicTokenTransaction> items = new ArrayList<>();
                    if (current != null) {
                        items.addAll(current.getItems());
                    }
                    items.addAll(list);
                    page.setItems(items);
                    // A full page of 10 items means more may follow. A result of 10 sets hasMore
                    // to true and a result of 7 sets it to false. If exactly 10 items remain,
                    // hasMore stays true until the next fetch returns none.
                    page.setHasMore(list.size() == 10);
                    pageLiveData.setValue(page);
                }, e -> loadingState.setValue(false)));
    }
}
