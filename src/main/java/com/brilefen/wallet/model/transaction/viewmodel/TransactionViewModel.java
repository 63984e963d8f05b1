/*
 * Turns screen requests for QKC, ETH, TRX and BTC accounts into RxJava Singles and publishes their
 * results through the LiveData and SingleLiveEvent fields. Most work goes through run, which
 * subscribes on the io scheduler, observes on the main thread and keeps the subscription in the
 * base class; blocking steps such as JSON-RPC calls, password signing and sequential broadcasts
 * sit inside Single.fromCallable, so they run on that io thread. Password signing asks the wallet
 * service for a 65-byte r‖s‖v signature and assembles the raw transaction here. Requests for other
 * signers are built unsigned, and signatures returned from a cold wallet are joined back before
 * sending. The transactions list is the one piece of state carried between calls: postPage extends
 * it one page at a time and setTransactions resets it.
 */
package com.brilefen.wallet.model.transaction.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.transaction.bean.BTCGas;
import com.brilefen.wallet.model.transaction.bean.EthGas;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import org.bitcoinj.core.Base58;
import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.rlp.RlpType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.AccountItem;
import unnamed.AccountLoader;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.BlockchainApi;
import unnamed.BtcSignResult;
import unnamed.HexUtils;
import unnamed.KeystoreImporter;
import unnamed.MessageDigestUtil;
import unnamed.QkcTransactionSigner;
import unnamed.SignatureEncoder;
import unnamed.SignatureSerializer;
import unnamed.TransactionPage;
import unnamed.TrxCallback;
import unnamed.WalletRepository;

/**
 * Sending and showing transactions for QKC, ETH, TRX and BTC accounts: the current wallet and its
 * balances and history, gas and fee estimates, signing with the wallet password (results go to the
 * send screen), unsigned requests for watch-only wallets (shown as a QR code for a cold wallet) and
 * Ledger, signing requests scanned on a cold wallet, and TRX freezing.
 */
public class TransactionViewModel extends BaseAndroidViewModel {

    /**
     * Media type of every rpc request body.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Hex function selector with no "0x"; transferData writes it right after "0x", followed by the
     * two 32-byte arguments.
     */
    public static final String ERC20_TRANSFER = "a9059cbb";
    /**
     * Gas limit posted when a plain ETH or QKC transfer estimate fails, so gasLimit always
     * receives a number and never an error.
     */
    public static final BigInteger DEFAULT_GAS_LIMIT = BigInteger.valueOf(21000);
    /**
     * Fallback for failed token-transfer estimates. It is larger than the plain one because the
     * call runs contract code.
     */
    public static final BigInteger DEFAULT_TOKEN_GAS_LIMIT = BigInteger.valueOf(60000);

    /**
     * Used for wallet loading, for the walletService that signs hashes, and for private-key
     * export.
     */
    public final KeystoreImporter repository;
    /**
     * Source of balance syncs, history pages, fee data, TRX and BTC transaction building, and
     * broadcasts.
     */
    public final WalletRepository dataSource;
    /**
     * Shared by every rpc call. rpc executes synchronously, so each caller wraps it in a Single
     * that runs on the io scheduler.
     */
    public final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Set only by findDefaultWallet. selectToken reads its current value to get the sending
     * address.
     */
    public final MutableLiveData<QWWallet> wallet = new MutableLiveData<>();
    /**
     * Each flow that sets this to true (signing, unsigned requests, sends, freeze preparation,
     * token selection) sets it back to false in both its success and its error branch.
     */
    public final MutableLiveData<Boolean> progress = new MutableLiveData<>();
    public final MutableLiveData<QWAccount> account = new MutableLiveData<>();
    public final SingleLiveEvent<QWAccount> loadedAccount = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> accountError = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> accountUpdated = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> accountRefresh = new SingleLiveEvent<>();
    public final MutableLiveData<Double> price = new MutableLiveData<>();
    public final MutableLiveData<List<QWTransaction>> tokenTransactions = new MutableLiveData<>();
    public final SingleLiveEvent<List<QWTransaction>> refreshedTransactions = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> refreshDone = new SingleLiveEvent<>();
    public final MutableLiveData<AccountItem> tokenBalance = new MutableLiveData<>();
    public final SingleLiveEvent<Boolean> tokenBalanceDone = new SingleLiveEvent<>();
    public final MutableLiveData<TransactionPage> transactionPage = new MutableLiveData<>();
    public final SingleLiveEvent<Boolean> loadMoreDone = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> loadMoreError = new SingleLiveEvent<>();
    public final MutableLiveData<String> gasPrice = new MutableLiveData<>();
    public final MutableLiveData<BigInteger> gasLimit = new MutableLiveData<>();
    public final MutableLiveData<EthGas> ethGas = new MutableLiveData<>();
    public final MutableLiveData<BTCGas> btcGas = new MutableLiveData<>();
    public final SingleLiveEvent<Integer> bandwidthCost = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> maxBandwidthCost = new SingleLiveEvent<>();
    public final SingleLiveEvent<QWToken> tokenGasInfo = new SingleLiveEvent<>();
    public final SingleLiveEvent<QWToken> selectedTokenGasInfo = new SingleLiveEvent<>();
    public final SingleLiveEvent<QWToken> tokenSelection = new SingleLiveEvent<>();
    public final SingleLiveEvent<QWToken> token = new SingleLiveEvent<>();
    /**
     * Receives the { hash, raw } pair from postSigned.
     */
    public final SingleLiveEvent<String[]> signedTransaction = new SingleLiveEvent<>();
    public final SingleLiveEvent<String[]> sendResultArray = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> signMessage = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> ledgerSignData = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> ledgerError = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> signJson = new SingleLiveEvent<>();
    /**
     * Receives the arrays built by the cold-wallet signing methods through postSignatures.
     */
    public final SingleLiveEvent<String[]> signedMessages = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> signError = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> sendResult = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> sendError = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> freezeLimit = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> unfreezeLimit = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> sendSuccess = new SingleLiveEvent<>();
    public final SingleLiveEvent<Throwable> sendFail = new SingleLiveEvent<>();

    /**
     * Rows already shown in the paged history. postPage replaces this with a longer copy on each
     * page, and setTransactions starts it over.
     */
    public List<QWTransaction> transactions = new ArrayList<>();

    public TransactionViewModel(MainApplication application, KeystoreImporter repository, WalletRepository dataSource) {
        super(application);
        this.repository = repository;
        this.dataSource = dataSource;
    }

    // ---- live data

    public LiveData<QWWallet> defaultWallet() {
        // This method, wallet, walletLiveData and getWalletLiveData all return the same field, so
        // observers of any of them see the same values. Several other accessors below follow the
        // same pattern.
        return wallet;
    }

    public LiveData<QWWallet> wallet() {
        return wallet;
    }

    public LiveData<QWWallet> walletLiveData() {
        return wallet;
    }

    public LiveData<QWWallet> getWalletLiveData() {
        return wallet;
    }

    public LiveData<Boolean> progress() {
        return progress;
    }

    public LiveData<Boolean> loadingState() {
        return progress;
    }

    public LiveData<Boolean> getProgressLiveData() {
        return progress;
    }

    public LiveData<QWAccount> account() {
        return account;
    }

    public LiveData<QWAccount> loadedAccount() {
        return loadedAccount;
    }

    public LiveData<Throwable> accountError() {
        return accountError;
    }

    public LiveData<Boolean> accountUpdated() {
        return accountUpdated;
    }

    public LiveData<Boolean> accountRefreshLiveData() {
        return accountRefresh;
    }

    public LiveData<Double> price() {
        return price;
    }

    public LiveData<List<QWTransaction>> tokenTransactions() {
        return tokenTransactions;
    }

    public LiveData<List<QWTransaction>> refreshedTransactions() {
        return refreshedTransactions;
    }

    public LiveData<Boolean> refreshDone() {
        return refreshDone;
    }

    public LiveData<AccountItem> tokenBalance() {
        return tokenBalance;
    }

    public LiveData<Boolean> tokenBalanceDone() {
        return tokenBalanceDone;
    }

    /**
     * Unlike the other accessors, this returns the mutable type, so callers can post a page
     * themselves, as setTransactionPage does.
     */
    public MutableLiveData<TransactionPage> transactionPage() {
        return transactionPage;
    }

    public LiveData<Boolean> loadMoreDone() {
        return loadMoreDone;
    }

    public LiveData<Throwable> loadMoreError() {
        return loadMoreError;
    }

    public LiveData<String> gasPrice() {
        return gasPrice;
    }

    public LiveData<String> getGasPriceLiveData() {
        return gasPrice;
    }

    public LiveData<BigInteger> gasLimit() {
        return gasLimit;
    }

    public LiveData<BigInteger> getGasLimitLiveData() {
        return gasLimit;
    }

    public LiveData<EthGas> ethGas() {
        return ethGas;
    }

    public LiveData<BTCGas> btcGas() {
        return btcGas;
    }

    public LiveData<Integer> bandwidthCost() {
        return bandwidthCost;
    }

    public LiveData<Integer> maxBandwidthCost() {
        return maxBandwidthCost;
    }

    public LiveData<QWToken> tokenGasInfo() {
        return tokenGasInfo;
    }

    public LiveData<QWToken> selectedTokenGasInfo() {
        return selectedTokenGasInfo;
    }

    public LiveData<QWToken> tokenSelection() {
        return tokenSelection;
    }

    public LiveData<QWToken> getTokenLiveData() {
        return token;
    }

    public LiveData<String[]> signedTransaction() {
        return signedTransaction;
    }

    public LiveData<String[]> getSendResultLiveData() {
        return sendResultArray;
    }

    public LiveData<String> signMessage() {
        return signMessage;
    }

    public LiveData<String> messageSignLiveData() {
        return signMessage;
    }

    public LiveData<String> ledgerSignData() {
        return ledgerSignData;
    }

    public LiveData<String> ledgerSignLiveData() {
        return ledgerSignData;
    }

    public LiveData<Throwable> ledgerError() {
        return ledgerError;
    }

    public LiveData<String> getSignJsonLiveData() {
        return signJson;
    }

    public LiveData<String[]> signedMessages() {
        return signedMessages;
    }

    public LiveData<Throwable> signError() {
        return signError;
    }

    public LiveData<String> sendResult() {
        return sendResult;
    }

    public LiveData<Throwable> sendError() {
        return sendError;
    }

    public LiveData<Throwable> getSendErrorLiveData() {
        return sendError;
    }

    /**
     * Returns the base class's error event, which postError feeds on the failure path of several
     * loaders here.
     */
    public LiveData<?> getErrorLiveData() {
        return getErrorEvent();
    }

    public LiveData<Integer> freezeLimitLiveData() {
        return freezeLimit;
    }

    public LiveData<Integer> unfreezeLimitLiveData() {
        return unfreezeLimit;
    }

    public LiveData<Boolean> sendSuccessLiveData() {
        return sendSuccess;
    }

    public LiveData<Throwable> sendFailLiveData() {
        return sendFail;
    }

    // ---- wallet, account and history

    /** The current wallet with its current account loaded. */
    public final Single<QWWallet> currentWallet() {
        // Fills in the current account only when it is missing and an address is known. With an
        // empty address the wallet is returned with a null current account.
        return repository.loadWallets(getApplication()).map(w -> {
            if (w.getCurrentAccount() == null && !TextUtils.isEmpty(w.getCurrentAddress())) {
                w.setCurrentAccount(new AccountLoader(getApplication()).findByAddress(w.getCurrentAddress()));
            }
            return w;
        });
    }

    public void findDefaultWallet() {
        // Goes through disposeByKey for "wallet" before registering the new subscription under the
        // same key, so repeated calls handle the earlier subscription first.
        disposeByKey("wallet");
        addNamedDisposable("wallet", currentWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wallet::postValue, this::postError));
    }

    public void findWallet() {
        findDefaultWallet();
    }

    public void loadWallet() {
        findDefaultWallet();
    }

    /** Syncs the account's balances from the network, then gives it as stored. */
    public final Single<QWAccount> syncedAccount(QWAccount qwAccount) {
        // The boolean returned by the sync is ignored. The account is read back from the store by
        // address, so the result reflects what the sync saved.
        return dataSource.syncAccountBalances(getApplication(), qwAccount, false)
                .map(ok -> new AccountLoader(getApplication()).findByAddress(qwAccount.getAddress()));
    }

    public void refreshAccount(QWWallet qwWallet) {
        // Unlike the QWAccount overload, this one also refreshes history and reports through
        // accountRefresh and refreshDone instead of loadedAccount and accountError. On failure
        // account keeps its old value.
        QWAccount current = qwWallet.getCurrentAccount();
        addDisposable(syncedAccount(current)
                .flatMap(a -> dataSource.refreshAccountHistory(getApplication(), a))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    account.postValue(a);
                    accountRefresh.postValue(true);
                    refreshDone.postValue(true);
                }, e -> {
                    accountRefresh.postValue(false);
                    refreshDone.postValue(false);
                }));
    }

    public void refreshAccount(QWAccount qwAccount) {
        addDisposable(syncedAccount(qwAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    account.postValue(a);
                    loadedAccount.postValue(a);
                }, accountError::postValue));
    }

    public void refreshTokenAccount(QWAccount qwAccount, QWToken qwToken) {
        // The token record is discarded once loaded. The stored account, re-read by address, is
        // what gets posted to both account and loadedAccount.
        addDisposable(dataSource.loadTokenRecord(getApplication(), qwAccount, qwToken)
                .map(record -> new AccountLoader(getApplication()).findByAddress(qwAccount.getAddress()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    account.postValue(a);
                    loadedAccount.postValue(a);
                }, accountError::postValue));
    }

    /** The account's transactions after a sync of its balances and history from the network. */
    public void refreshWallet(QWWallet qwWallet) {
        // The history is copied into a new list, so the posted value does not share its list with
        // the account object.
        addDisposable(syncedAccount(qwWallet.getCurrentAccount())
                .flatMap(a -> dataSource.refreshAccountHistory(getApplication(), a))
                .map(a -> (List<QWTransaction>) new ArrayList<>(a.getTransactions()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshedTransactions::postValue, accountError::postValue));
    }

    /** The first page of the account's transactions of a token, after a sync of its balances. */
    public void refreshTokenWallet(QWWallet qwWallet, QWToken qwToken) {
        // Page type 0 is the account's own history of the token, as fetchTokenTransactions
        // documents.
        addDisposable(syncedAccount(qwWallet.getCurrentAccount())
                .flatMap(a -> dataSource.loadTransactionPage(getApplication(), a, qwToken, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshedTransactions::postValue, accountError::postValue));
    }

    /** true once the sync stored fresh balances (and BTC outputs) for the screen to read; false when it failed. */
    public void refreshBalance(QWWallet qwWallet) {
        addDisposable(syncedAccount(qwWallet.getCurrentAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> accountUpdated.postValue(true), e -> accountUpdated.postValue(false)));
    }

    public void refreshTokenBalance(QWWallet qwWallet, QWToken qwToken) {
        addDisposable(dataSource.loadTokenBalances(getApplication(), qwWallet.getCurrentAccount(), qwToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> accountUpdated.postValue(true), e -> accountUpdated.postValue(false)));
    }

    /** Price of the symbol in the chosen currency, as last stored by the market updates. */
    public void loadPrice(String symbol) {
        Context context = getApplication();
        // The symbol is lowercased before the lookup, so "ETH" and "eth" read the same stored
        // price. A null symbol throws here on the calling thread.
        price.postValue((double) AppPrefs.getCoinPrice(context, symbol.toLowerCase(), AppPrefs.getCurrency(context)));
    }

    public void fetchPrice(String symbol) {
        loadPrice(symbol);
    }

    /** type 0 loads the account's own history of the token, 1 the token's public transfers too. */
    public void fetchTokenTransactions(QWAccount qwAccount, QWToken qwToken, int type) {
        // Handles any earlier token-history subscription under the "tokenTransactions" key before
        // starting this one.
        disposeByKey("tokenTransactions");
        // Balances are stored first and their result is ignored; only the page loaded afterwards
        // is posted.
        addNamedDisposable("tokenTransactions", dataSource.loadTokenBalances(getApplication(), qwAccount, qwToken)
                .flatMap(stored -> dataSource.loadTransactionPage(getApplication(), qwAccount, qwToken, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    tokenTransactions.postValue(list);
                    refreshDone.postValue(true);
                }, e -> refreshDone.postValue(false)));
    }

    public void fetchTokenBalance(QWAccount qwAccount, QWToken qwToken) {
        addDisposable(dataSource.loadTokenBalances(getApplication(), qwAccount, qwToken)
                .flatMap(stored -> dataSource.loadTokenRecord(getApplication(), qwAccount, qwToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(record -> {
                    // Wraps the freshly loaded record's token and balance for the screen, then
                    // tokenBalanceDone signals true.
                    tokenBalance.postValue(new AccountItem(record.getToken(), record.getBalance()));
                    tokenBalanceDone.postValue(true);
                }, e -> tokenBalanceDone.postValue(false)));
    }

    public void setTransactions(List<QWTransaction> list) {
        // Clears the accumulated list before posting. A null list becomes empty, which posts an
        // empty page with hasMore false and loadMoreDone false.
        transactions = new ArrayList<>();
        postPage(list == null ? new ArrayList<>() : list);
    }

    public void setTransactionList(List<QWTransaction> list) {
        setTransactions(list);
    }

    public void setTransactionPage(TransactionPage page) {
        transactionPage.postValue(page);
    }

    /**
     * Appends a batch to a new copy of the shown rows and posts it. hasMore depends only on
     * whether this batch had rows: with 20 rows shown, a batch of 10 posts 30 rows and hasMore
     * true, while an empty batch posts the same 20 rows with hasMore false and loadMoreDone false.
     */
    public final void postPage(List<QWTransaction> more) {
        List<QWTransaction> all = new ArrayList<>(transactions);
        all.addAll(more);
        transactions = all;
        TransactionPage page = new TransactionPage();
        page.setTransactions(all);
        page.setHasMore(!more.isEmpty());
        transactionPage.postValue(page);
        loadMoreDone.postValue(!more.isEmpty());
    }

    /** The next page of the account's history after cursor, appended to the list shown. */
    public void loadMoreTransactions(QWAccount qwAccount, String cursor) {
        // Both loadMore methods use the "loadMore" key, so starting one goes through disposeByKey
        // for whichever paging request was registered last.
        disposeByKey("loadMore");
        addNamedDisposable("loadMore", dataSource.loadAccountTransactions(getApplication(), qwAccount, cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> postPage(list), loadMoreError::postValue));
    }

    public void loadMoreTokenTransactions(QWAccount qwAccount, QWToken qwToken, String cursor) {
        disposeByKey("loadMore");
        addNamedDisposable("loadMore", dataSource.loadMoreTokenTransactions(getApplication(), qwAccount, qwToken, cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> postPage(list), loadMoreError::postValue));
    }

    // ---- node calls

    /** One JSON-RPC call; the "result" field as text, an error when the node reports one. */
    public final String rpc(String url, String method, Object... params) throws Exception {
        // Builds a JSON-RPC 2.0 body with the fixed id 1 and params in the given order. The call
        // blocks on the network, so it must run off the main thread, as it does inside every
        // Single.fromCallable here.
        JSONObject body = new JSONObject();
        body.put("jsonrpc", "2.0");
        body.put("id", 1);
        body.put("method", method);
        JSONArray array = new JSONArray();
        for (Object param : params) {
            array.put(param);
        }
        body.put("params", array);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body.toString())).build();
        // try-with-resources closes the response, and with it its body, on every path, including
        // the thrown errors.
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.body() == null) {
                throw new IllegalStateException(method + ": empty answer");
            }
            JSONObject json = new JSONObject(response.body().string());
            // An "error" member counts only when it is present and not JSON null. Its text,
            // prefixed with the method name, becomes the exception message that reaches the
            // caller's error branch.
            if (json.has("error") && !json.isNull("error")) {
                throw new IllegalStateException(method + ": " + json.get("error"));
            }
            // A null result gives "". An object or array result is returned as its JSON text.
            return json.isNull("result") ? "" : json.get("result").toString();
        }
    }

    public final BigInteger rpcNumber(String url, String method, Object... params) throws Exception {
        // Passes the node's result text to HexUtils.toBigInteger. Node errors propagate as
        // exceptions.
        return HexUtils.toBigInteger(rpc(url, method, params));
    }

    /**
     * Builds the call object for the estimate methods. value is left out when null and data when
     * null or empty, so a plain-transfer estimate with null value carries only from and to.
     */
    public static JSONObject call(String from, String to, BigInteger value, String data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("from", from);
        json.put("to", to);
        if (value != null) {
            json.put("value", HexUtils.toQuantityHex(value));
        }
        if (!TextUtils.isEmpty(data)) {
            json.put("data", data);
        }
        return json;
    }

    /** ERC20 transfer(to, amount) call data. */
    public static String transferData(String to, BigInteger amount) {
        // The address has "0x" stripped and is cut to its first 40 hex digits, so a 48-digit QKC
        // address loses its 8-digit shard key. An empty address encodes as zero.
        String recipient = HexUtils.strip(to).toLowerCase();
        if (recipient.length() > 40) {
            recipient = recipient.substring(0, 40);
        }
        // Both arguments are left-padded to 64 hex digits, so the result is always 2 + 8 + 64 + 64
        // = 138 characters, for example "0x" + selector + padded recipient + padded amount.
        return "0x" + ERC20_TRANSFER + HexUtils.toPaddedHex(new BigInteger(recipient.isEmpty() ? "0" : recipient, 16), 64)
                + HexUtils.toPaddedHex(amount, 64);
    }

    /**
     * Common pipeline for most loaders. Work runs on io, and both callbacks run on the main
     * thread; the subscription goes into the base class's disposables.
     */
    public final <T> void run(Single<T> single, io.reactivex.functions.Consumer<T> onResult, io.reactivex.functions.Consumer<Throwable> onError) {
        addDisposable(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError));
    }

    // ---- gas and fees

    public void loadEthGas() {
        run(dataSource.fetchEthGasPrices(), ethGas::postValue, this::postError);
    }

    public void loadBtcGas() {
        run(dataSource.fetchBtcGasFees(), btcGas::postValue, this::postError);
    }

    /** The QKC node's gas price for the address's shard, in Gwei text. */
    public void loadGasPrice(String address) {
        // The shard key of the sender's address is sent as a "0x"-prefixed hex parameter, and the
        // wei answer is converted to Gwei text before posting.
        run(Single.fromCallable(() -> gwei(rpcNumber(AppConfig.qkcUrl, "gasPrice", "0x" + QkcTransactionSigner.fullShardKey(address).toString(16)))),
                gasPrice::postValue, this::postError);
    }

    public void fetchGasPrice(String address) {
        loadGasPrice(address);
    }

    public static String gwei(BigInteger wei) {
        // Shifts the decimal point nine places. 1500000000 wei gives "1.5", and 10000000000 wei
        // gives "10"; toPlainString keeps stripTrailingZeros from producing "1E+1".
        return new java.math.BigDecimal(wei).movePointLeft(9).stripTrailingZeros().toPlainString();
    }

    public void estimateEthGasLimit(String from, String to) {
        // Any failure, whether from the node or the network, posts DEFAULT_GAS_LIMIT instead of an
        // error, so gasLimit always gets a value.
        run(Single.fromCallable(() -> rpcNumber(AppConfig.ethUrl, "eth_estimateGas", call(from, to, null, null))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_GAS_LIMIT));
    }

    public void estimateEthTokenGasLimit(String from, String to, String contract, BigInteger amount) {
        // The estimate targets the token contract with no value and with the transfer call data
        // naming the real recipient and amount.
        run(Single.fromCallable(() -> rpcNumber(AppConfig.ethUrl, "eth_estimateGas", call(from, contract, null, transferData(to, amount)))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_TOKEN_GAS_LIMIT));
    }

    public void estimateEthGas(String from, String to, BigInteger amount) {
        run(Single.fromCallable(() -> rpcNumber(AppConfig.ethUrl, "eth_estimateGas", call(from, to, amount, null))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_GAS_LIMIT));
    }

    /**
     * Adds the two token ids as given strings on top of the standard call fields.
     */
    public final JSONObject qkcCall(String from, String to, BigInteger value, String data, String gasToken, String transferToken) throws Exception {
        JSONObject json = call(from, to, value, data);
        json.put("gasTokenId", gasToken);
        json.put("transferTokenId", transferToken);
        return json;
    }

    public void estimateQkcGasLimit(String from, String to, String gasToken, String transferToken) {
        run(Single.fromCallable(() -> rpcNumber(AppConfig.qkcUrl, "estimateGas", qkcCall(from, to, null, null, gasToken, transferToken))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_GAS_LIMIT));
    }

    public void estimateQkcTokenGasLimit(String from, String to, String contract, BigInteger amount, String gasToken, String transferToken) {
        // The contract's hex is followed by the recipient's shard key. A recipient with shard
        // digits "00010000" yields contract + "00010000", and a recipient shorter than 48 hex
        // digits yields contract + "00000000".
        String contractAddress = "0x" + HexUtils.strip(contract) + QkcShard.key(to);
        run(Single.fromCallable(() -> rpcNumber(AppConfig.qkcUrl, "estimateGas", qkcCall(from, contractAddress, null, transferData(to, amount), gasToken, transferToken))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_TOKEN_GAS_LIMIT));
    }

    public void estimateGas(String from, String to, BigInteger amount, String gasToken, String transferToken) {
        run(Single.fromCallable(() -> rpcNumber(AppConfig.qkcUrl, "estimateGas", qkcCall(from, to, amount, null, gasToken, transferToken))),
                gasLimit::postValue, e -> gasLimit.postValue(DEFAULT_GAS_LIMIT));
    }

    /** Fee of a BTC payment at satoshiPerByte, as the transaction size in bytes (the gas limit field). */
    public void estimateBtcTxSize(List<UTXO> utxos, String from, BigInteger amount, long satoshiPerByte) {
        // Converts the returned fee to a size by dividing by the rate, with integer division. A
        // fee of 2260 satoshi at 10 per byte posts 226. A rate of 0 divides by 1, so no division
        // by zero occurs.
        run(dataSource.calculateBtcFee(utxos, from, amount, satoshiPerByte)
                        .map(fee -> HexUtils.toBigInteger(fee).divide(BigInteger.valueOf(Math.max(1, satoshiPerByte)))),
                gasLimit::postValue, this::postError);
    }

    /** Bandwidth of the largest TRX transfer from the address (what sending everything costs). */
    public void estimateTrxMaxBandwidth(byte[] from, String to, String contract, double amount) {
        // Sends the sender bytes as hex with the BANDWIDTH resource. This makes the same request
        // as estimateTrxBandwidth and differs only in posting to maxBandwidthCost.
        run(dataSource.fetchTrxStatus(HexUtils.toHexString(from), to, TrxCallback.BANDWIDTH),
                maxBandwidthCost::postValue, this::postError);
    }

    /** Bandwidth a TRX (or TRC token) transfer from the address to another costs. */
    public void estimateTrxBandwidth(byte[] from, String to, String contract, double amount) {
        run(dataSource.fetchTrxStatus(HexUtils.toHexString(from), to, TrxCallback.BANDWIDTH),
                bandwidthCost::postValue, this::postError);
    }

    // ---- tokens

    /** The token with its refund rate (how much of the fee it pays) seen from the address. */
    public void loadTokenGasInfo(QWToken qwToken, String address) {
        // The three token loaders make the same request and differ only in the event they post to,
        // so separate screens can observe them separately.
        run(dataSource.loadTokenDetails(getApplication(), qwToken, address), tokenGasInfo::postValue, this::postError);
    }

    public void loadSelectedTokenGasInfo(QWToken qwToken, String address) {
        run(dataSource.loadTokenDetails(getApplication(), qwToken, address), selectedTokenGasInfo::postValue, this::postError);
    }

    public void fetchTokenInfo(QWToken qwToken, String address) {
        run(dataSource.loadTokenDetails(getApplication(), qwToken, address), token::postValue, this::postError);
    }

    /** The token's refund rate in the given chain; chain "" for the default one. */
    public void selectToken(QWToken qwToken, String chain) {
        // Uses "" as the address when no wallet has been loaded yet. On failure null is posted to
        // tokenSelection, so observers must accept null as "no token".
        progress.postValue(true);
        QWWallet current = wallet.getValue();
        String address = current != null ? current.getCurrentAddress() : "";
        run(dataSource.loadRefundRate(getApplication(), qwToken, address, chain), t -> {
            progress.postValue(false);
            tokenSelection.postValue(t);
        }, e -> {
            progress.postValue(false);
            tokenSelection.postValue(null);
        });
    }

    // ---- signing with the password

    public final QWAccount accountOf(String address) {
        // A missing account throws IllegalArgumentException. In sendTrx, sendBtc, freeze and
        // unfreeze this runs on the caller's thread while the chain is being built, so it throws
        // from those methods instead of reaching an error event.
        QWAccount found = new AccountLoader(getApplication()).findByAddress(address);
        if (found == null) {
            throw new IllegalArgumentException("no account " + address);
        }
        return found;
    }

    /** r, s and v (27/28) of the 32-byte hash, signed with the account's key. */
    public final byte[] signHash(QWAccount qwAccount, String password, byte[] hash) {
        // blockingGet waits for the wallet service, so this must run off the main thread. Any
        // answer that does not decode to exactly 65 bytes (r, s, v) is reported as a wrong
        // password.
        String signature = repository.walletService.signAccountTransaction(qwAccount, password, HexUtils.toHexString(hash)).blockingGet();
        byte[] bytes = HexUtils.hexToBytes(HexUtils.strip(signature));
        if (bytes.length != 65) {
            throw new IllegalStateException("wrong password");
        }
        return bytes;
    }

    /**
     * Copies bytes 0–31 as r and 32–63 as s. v is passed separately so each coin can apply its own
     * encoding of the recovery byte.
     */
    public static Sign.SignatureData signatureData(byte[] rsv, byte v) {
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(rsv, 0, r, 0, 32);
        System.arraycopy(rsv, 32, s, 0, 32);
        return new Sign.SignatureData(v, r, s);
    }

    public final List<RlpType> qkcFields(String from, String to, BigInteger amount, String data, BigInteger price, BigInteger limit,
                                         BigInteger networkId, String gasToken, String transferToken) throws Exception {
        // The nonce comes from the node's count for the sender, with no block tag. Empty data
        // becomes an empty byte array, and both shard keys and token ids are derived from the
        // given strings.
        BigInteger nonce = rpcNumber(AppConfig.qkcUrl, "getTransactionCount", from);
        return QkcTransactionSigner.unsignedFields(nonce, price, limit, to, amount,
                TextUtils.isEmpty(data) ? new byte[0] : HexUtils.hexToBytes(HexUtils.strip(data)), networkId,
                QkcTransactionSigner.fullShardKey(from), QkcTransactionSigner.fullShardKey(to),
                HexUtils.toBigInteger(gasToken), HexUtils.toBigInteger(transferToken));
    }

    /** { hash, raw } of a signed QKC transaction. */
    public final String[] signQkc(String password, String from, List<RlpType> fields) {
        // Signs the hash of the unsigned fields and keeps v as the service returns it (27 or 28).
        // The transaction hash is the SHA3 of the final raw bytes.
        byte[] rsv = signHash(accountOf(from), password, QkcTransactionSigner.signingHash(fields));
        byte[] raw = SignatureEncoder.encode(fields, BigInteger.ZERO, signatureData(rsv, rsv[64]));
        return new String[]{HexUtils.toHexString(Hash.sha3(raw)), HexUtils.toHexString(raw)};
    }

    public final RawTransaction ethTransaction(String from, String to, BigInteger amount, String data, BigInteger price, BigInteger limit) throws Exception {
        // Asks for the "pending" count, so transactions still in the pool are counted and a second
        // send gets the next nonce.
        BigInteger nonce = rpcNumber(AppConfig.ethUrl, "eth_getTransactionCount", from, "pending");
        return RawTransaction.createTransaction(nonce, price, limit, to, amount, data == null ? "" : data);
    }

    /** { hash, raw } of a signed ETH transaction (EIP-155 with the configured chain id). */
    public final String[] signEth(String password, String from, RawTransaction raw) {
        long chainId = AppConfig.chainId;
        // The signed hash covers the EIP-155 encoding with the chain id, and the same bytes are
        // what unsignedEth hands to other signers.
        byte[] rsv = signHash(accountOf(from), password, Hash.sha3(TransactionEncoder.encode(raw, chainId)));
        // Turns 27/28 into EIP-155 v = recovery id + 35 + 2 × chainId. With chainId 1, 27 becomes
        // 37 and 28 becomes 38.
        byte v = (byte) (rsv[64] - 27 + 35 + 2 * chainId);
        byte[] signed = SignatureSerializer.encode(raw, signatureData(rsv, v));
        return new String[]{HexUtils.toHexString(Hash.sha3(signed)), HexUtils.toHexString(signed)};
    }

    public final void postSigned(Single<String[]> signing) {
        // Results go to signedTransaction and failures to sendError. progress is cleared in both
        // branches.
        progress.postValue(true);
        run(signing, result -> {
            progress.postValue(false);
            signedTransaction.postValue(result);
        }, e -> {
            progress.postValue(false);
            sendError.postValue(e);
        });
    }

    public void sendQkc(String password, String from, String to, BigInteger amount, BigInteger price, BigInteger limit,
                        BigInteger networkId, String gasToken, String transferToken) {
        // The nonce lookup and the signing both sit inside fromCallable, so they run on the io
        // thread, and their errors, including a wrong password, reach sendError.
        postSigned(Single.fromCallable(() -> signQkc(password, from,
                qkcFields(from, to, amount, null, price, limit, networkId, gasToken, transferToken))));
    }

    public void sendQkcToken(String password, String from, String to, String contract, BigInteger amount, BigInteger price,
                             BigInteger limit, BigInteger networkId, String gasToken, String transferToken) {
        // A token transfer sends zero native value to the sharded contract address, with the
        // recipient and amount carried in the call data.
        String contractAddress = "0x" + HexUtils.strip(contract) + QkcShard.key(to);
        postSigned(Single.fromCallable(() -> signQkc(password, from,
                qkcFields(from, contractAddress, BigInteger.ZERO, transferData(to, amount), price, limit, networkId, gasToken, transferToken))));
    }

    public void sendEth(String password, String from, String to, BigInteger amount, BigInteger price, BigInteger limit) {
        postSigned(Single.fromCallable(() -> signEth(password, from, ethTransaction(from, to, amount, null, price, limit))));
    }

    public void sendEthToken(String password, String from, String to, String contract, BigInteger amount, BigInteger price, BigInteger limit) {
        postSigned(Single.fromCallable(() -> signEth(password, from,
                ethTransaction(from, contract, BigInteger.ZERO, transferData(to, amount), price, limit))));
    }

    /** TRX or a TRC token (contract) signed with the account's key. */
    public void sendTrx(String password, String from, String to, double amount, String contract) {
        // An empty exported key is turned into a "wrong password" error. A null contract is passed
        // as "".
        postSigned(repository.exportPrivateKey(getApplication(), accountOf(from), password).flatMap(key -> {
            if (TextUtils.isEmpty(key)) {
                return Single.error(new IllegalStateException("wrong password"));
            }
            return dataSource.sendTrxTokenTransfer(getApplication(), contract == null ? "" : contract, key, from, amount, to);
        }));
    }

    public void sendBtc(String password, List<UTXO> utxos, String from, String to, BigInteger amount, BigInteger feePerByte) {
        // The signed BTC transaction is built from the given outputs, recipient and fee rate by
        // the data source once the key is exported.
        postSigned(repository.exportPrivateKey(getApplication(), accountOf(from), password).flatMap(key -> {
            if (TextUtils.isEmpty(key)) {
                return Single.error(new IllegalStateException("wrong password"));
            }
            return dataSource.buildBtcTransaction(getApplication(), key, utxos, to, from, amount, feePerByte);
        }));
    }

    // ---- unsigned requests for watch-only wallets and Ledger

    /** The request a cold wallet scans: the coin, the sender, the unsigned transaction and a salt. */
    public static String coldRequest(int coinType, String from, String unsignedHex) throws Exception {
        // The random salt makes two requests for the same unsigned transaction differ.
        JSONObject json = new JSONObject();
        json.put("coinType", coinType);
        json.put("from", from);
        json.put("hash", unsignedHex);
        json.put("salt", UUID.randomUUID().toString());
        return json.toString();
    }

    /**
     * Failures go to both ledgerError and sendError, so a screen watching either one sees them.
     */
    public final void postRequest(Single<String> request, SingleLiveEvent<String> target) {
        progress.postValue(true);
        run(request, result -> {
            progress.postValue(false);
            target.postValue(result);
        }, e -> {
            progress.postValue(false);
            ledgerError.postValue(e);
            sendError.postValue(e);
        });
    }

    public final String unsignedEth(RawTransaction raw) {
        // Produces the same EIP-155 preimage bytes that signEth hashes, so an outside signer signs
        // the same data.
        return HexUtils.toHexString(TransactionEncoder.encode(raw, AppConfig.chainId));
    }

    public void createEthTx(String from, String to, BigInteger amount, BigInteger price, BigInteger limit) {
        // The cold-wallet form is wrapped by coldRequest with coin type 60 and posted to
        // signMessage. The ledger variants below post the bare hex to ledgerSignData.
        postRequest(Single.fromCallable(() -> coldRequest(60, from, unsignedEth(ethTransaction(from, to, amount, null, price, limit)))), signMessage);
    }

    public void createEthTokenTx(String from, String to, String contract, BigInteger amount, BigInteger price, BigInteger limit) {
        postRequest(Single.fromCallable(() -> coldRequest(60, from,
                unsignedEth(ethTransaction(from, contract, BigInteger.ZERO, transferData(to, amount), price, limit)))), signMessage);
    }

    public void createEthLedgerTx(String from, String to, BigInteger amount, BigInteger price, BigInteger limit) {
        postRequest(Single.fromCallable(() -> unsignedEth(ethTransaction(from, to, amount, null, price, limit))), ledgerSignData);
    }

    public void createEthTokenLedgerTx(String from, String to, String contract, BigInteger amount, BigInteger price, BigInteger limit) {
        postRequest(Single.fromCallable(() -> unsignedEth(ethTransaction(from, contract, BigInteger.ZERO, transferData(to, amount), price, limit))), ledgerSignData);
    }

    public final String unsignedQkc(List<RlpType> fields) {
        // The RLP list of the unsigned fields with no signature appended.
        return HexUtils.toHexString(org.web3j.rlp.RlpEncoder.encode(new org.web3j.rlp.RlpList(fields)));
    }

    public void createQkcTx(String from, String to, BigInteger amount, BigInteger price, BigInteger limit,
                            BigInteger networkId, String gasToken, String transferToken) {
        // QKC requests use coin type 99999999 in coldRequest.
        postRequest(Single.fromCallable(() -> coldRequest(99999999, from,
                unsignedQkc(qkcFields(from, to, amount, null, price, limit, networkId, gasToken, transferToken)))), signMessage);
    }

    public void createQkcTokenTx(String from, String to, String contract, BigInteger amount, BigInteger price, BigInteger limit,
                                 BigInteger networkId, String gasToken, String transferToken) {
        String contractAddress = "0x" + HexUtils.strip(contract) + QkcShard.key(to);
        postRequest(Single.fromCallable(() -> coldRequest(99999999, from,
                unsignedQkc(qkcFields(from, contractAddress, BigInteger.ZERO, transferData(to, amount), price, limit, networkId, gasToken, transferToken)))), signMessage);
    }

    /** The unsigned QKC transaction as JSON for a cold wallet (public sale purchase). */
    public void createWatchTransaction(String from, String to, BigInteger value, BigInteger price, BigInteger limit,
                                       BigInteger networkId, String gasToken, String transferToken) {
        // Builds the same request as createQkcTx but posts it to signJson.
        postRequest(Single.fromCallable(() -> coldRequest(99999999, from,
                unsignedQkc(qkcFields(from, to, value, null, price, limit, networkId, gasToken, transferToken)))), signJson);
    }

    /** Signs a public sale purchase with the password and hands { hash, raw } to the send screen. */
    public void sendTransaction(String password, String from, String to, BigInteger value, BigInteger price, BigInteger limit,
                                BigInteger networkId, String gasToken, String transferToken) {
        // Signs like sendQkc but posts { hash, raw } to sendResultArray instead of
        // signedTransaction.
        progress.postValue(true);
        run(Single.fromCallable(() -> signQkc(password, from, qkcFields(from, to, value, null, price, limit, networkId, gasToken, transferToken))),
                result -> {
                    progress.postValue(false);
                    sendResultArray.postValue(result);
                }, e -> {
                    progress.postValue(false);
                    sendError.postValue(e);
                });
    }

    public void createTrxTx(String from, String to, double amount, String contract) {
        // The unsigned TRX transaction from the data source is wrapped with coin type 195. An
        // empty contract or a contract id is passed through unchanged.
        postRequest(dataSource.createTrxTransaction(getApplication(), from, to, amount, contract)
                .map(raw -> coldRequest(195, from, raw)), signMessage);
    }

    public void createTrxLedgerTx(String from, String to, double amount, String contract) {
        postRequest(dataSource.createTrxTransaction(getApplication(), from, to, amount, contract), ledgerSignData);
    }

    /**
     * The BTC payment for a cold wallet: recipient, value, fee, change address and the chosen
     * inputs with their scripts and paths.
     */
    public static String btcColdRequest(BtcSignResult plan, String from, String to, BigInteger amount) throws Exception {
        JSONObject json = new JSONObject();
        // Coin type 0, with the value as decimal text. Change returns to the sender, and the
        // request is always a single page (page 0 of 1).
        json.put("coinType", 0);
        json.put("from", from);
        json.put("to", to);
        json.put("fee", plan.fee);
        json.put("value", amount.toString());
        json.put("changeAddress", from);
        json.put("salt", UUID.randomUUID().toString());
        json.put("page", 0);
        json.put("totalPage", 1);
        JSONArray inputs = new JSONArray();
        for (UTXO utxo : plan.inputs) {
            JSONObject input = new JSONObject();
            input.put("address", utxo.getAddress());
            // A missing derivation path is sent as "" so the field is always present.
            input.put("path", utxo.getPath() == null ? "" : utxo.getPath());
            input.put("script_hex", utxo.getScriptPubKey());
            input.put("block_id", utxo.getBlockId());
            input.put("value", utxo.getAmount());
            input.put("index", utxo.getTxN());
            input.put("transaction_hash", utxo.getTxHash());
            inputs.put(input);
        }
        json.put("utxos", inputs);
        return json.toString();
    }

    /**
     * The BTC payment for a Ledger: "inputs=outputs=change path", inputs as "rawTx:index:path"
     * joined by ";" and outputs as "address:satoshi" joined by ";".
     */
    public static String btcLedgerRequest(BtcSignResult plan, String to, BigInteger amount, boolean segWit) {
        // With two inputs, a 50000-satoshi payment and 1200 change, the result reads
        // "raw1:0:path1;raw2:1:path2=addr:50000;change:1200=44'/0'/0'/1/0".
        StringBuilder inputs = new StringBuilder();
        for (UTXO utxo : plan.inputs) {
            if (inputs.length() > 0) {
                inputs.append(';');
            }
            inputs.append(utxo.getRawData()).append(':').append(utxo.getTxN()).append(':').append(utxo.getPath());
        }
        String outputs = to + ":" + amount;
        // Uses purpose 49' for segWit and 44' otherwise. Account 0, change branch 1 and index 0
        // are fixed.
        String changePath = (segWit ? "49'/0'/0'" : "44'/0'/0'") + "/1/0";
        // A change entry is added only for positive change, so an exact spend lists just the
        // payment.
        if (plan.change > 0) {
            outputs += ";change:" + plan.change;
        }
        return inputs + "=" + outputs + "=" + changePath;
    }

    public void createBtcTx(List<UTXO> utxos, String from, String to, String publicKey, boolean segWit, BigInteger amount, BigInteger feePerByte) {
        // prepareBtcSpend takes the fee rate before the amount. The resulting plan supplies the
        // fee and inputs for the cold request.
        postRequest(dataSource.prepareBtcSpend(getApplication(), utxos, from, to, feePerByte, amount)
                .map(plan -> btcColdRequest(plan, from, to, amount)), signMessage);
    }

    public void createBtcLedgerTx(List<UTXO> utxos, String from, String to, String publicKey, boolean segWit, BigInteger amount, BigInteger feePerByte) {
        postRequest(dataSource.prepareBtcSpend(getApplication(), utxos, from, to, feePerByte, amount)
                .map(plan -> btcLedgerRequest(plan, to, amount, segWit)), ledgerSignData);
    }

    // ---- signing scanned requests on a cold wallet

    public final QWAccount currentAccount() {
        // Blocks on loading the wallet, so it must run off the main thread. signBtcTransaction
        // calls it while building its chain, on the caller's thread.
        QWWallet current = currentWallet().blockingGet();
        return current.getCurrentAccount();
    }

    public final void postSignatures(Single<String[]> signing) {
        // No progress toggling here. Signatures go to signedMessages and failures to signError.
        run(signing, signedMessages::postValue, signError::postValue);
    }

    /** Signs the keccak hash of an ETH transaction: { hash, r s v } with v the recovery id. */
    public void signEthTransaction(String password, String hash, String tokenSymbol) {
        postSignatures(Single.fromCallable(() -> {
            byte[] rsv = signHash(currentAccount(), password, HexUtils.hexToBytes(HexUtils.strip(hash)));
            // Turns the service's 27/28 into a recovery id of 0/1; for example 28 becomes 1.
            rsv[64] = (byte) (rsv[64] - 27);
            // The hash is returned exactly as received, with or without "0x".
            return new String[]{hash, HexUtils.bytesToHex(rsv)};
        }));
    }

    public void signQkcTransaction(String password, String hash, String tokenSymbol) {
        // QKC scanned requests are signed exactly like ETH ones: a raw hash with v as 0/1.
        signEthTransaction(password, hash, tokenSymbol);
    }

    /** Signs several QKC hashes (comma separated) of one request: the signatures, then the hashes and "". */
    public void signQkcTransactions(String password, String hashes, List<String> inputAddresses) {
        postSignatures(Single.fromCallable(() -> {
            // Each comma-separated hash is signed by the account of the input address at the same
            // index, or by the current account when no address covers that index.
            String[] parts = hashes.split(",");
            List<String> out = new ArrayList<>();
            AccountLoader loader = new AccountLoader(getApplication());
            for (int i = 0; i < parts.length; i++) {
                QWAccount signer = inputAddresses != null && i < inputAddresses.size()
                        ? loader.findByAddress(inputAddresses.get(i)) : currentAccount();
                byte[] rsv = signHash(signer, password, HexUtils.hexToBytes(HexUtils.strip(parts[i])));
                rsv[64] = (byte) (rsv[64] - 27);
                out.add(HexUtils.bytesToHex(rsv));
            }
            // For "h1,h2" the array is { sig1, sig2, "h1,h2", "" }, so its length is always the
            // number of hashes plus two.
            out.add(hashes);
            out.add("");
            return out.toArray(new String[0]);
        }));
    }

    /** Signs a TRON transaction id given in base58, or a page message's hash in hex (64 digits): { id, r s v }. */
    public void signTrxTransaction(String password, String hash, String tokenSymbol) {
        postSignatures(Single.fromCallable(() -> {
            // Exactly 64 characters are read as hex and anything else as Base58. Unlike the ETH
            // path, v stays 27/28, and the id is returned as hex.
            byte[] id = hash.length() == 64 ? HexUtils.hexToBytes(hash) : Base58.decode(hash);
            byte[] rsv = signHash(currentAccount(), password, id);
            return new String[]{HexUtils.bytesToHex(id), HexUtils.bytesToHex(rsv)};
        }));
    }

    public void signBtcTransaction(String password, TransactionBean bean) {
        // The key is exported for the current wallet account, and an empty key becomes a "wrong
        // password" error before any BTC signing.
        postSignatures(repository.exportPrivateKey(getApplication(), currentAccount(), password).flatMap(key -> {
            if (TextUtils.isEmpty(key)) {
                return Single.error(new IllegalStateException("wrong password"));
            }
            return dataSource.signBtcTransaction(getApplication(), key, bean);
        }));
    }

    // ---- sending signed transactions

    public final void postSent(Single<String> sending) {
        // The broadcast id goes to sendResult and failures to sendError, with progress cleared in
        // both branches.
        progress.postValue(true);
        run(sending, hash -> {
            progress.postValue(false);
            sendResult.postValue(hash);
        }, e -> {
            progress.postValue(false);
            sendError.postValue(e);
        });
    }

    /** Joins the cold wallet's signatures with the unsigned QKC transactions (comma separated) and sends each. */
    public void sendSignedHashes(JSONArray signatures, String unsignedTransactions) {
        // Pairs the i-th signature with the i-th unsigned transaction and stops at the shorter
        // list. Each pair is sent in turn and blocks until it is accepted, so a failure stops the
        // loop after the earlier ones were already sent.
        postSent(Single.fromCallable(() -> {
            String[] raws = unsignedTransactions.split(",");
            String last = "";
            for (int i = 0; i < signatures.length() && i < raws.length; i++) {
                byte[] rsv = HexUtils.hexToBytes(HexUtils.strip(signatures.getString(i)));
                // The cold wallet returns v as 0/1, and adding 27 gives the 27/28 that signQkc
                // uses with the same encoder.
                byte[] signed = SignatureEncoder.encode(MessageDigestUtil.decode(raws[i]), BigInteger.ZERO,
                        signatureData(rsv, (byte) (rsv[64] + 27)));
                last = dataSource.sendRawTransaction(HexUtils.toHexString(signed)).blockingGet();
            }
            // Only the last hash is reported, or "" when no signature pairs with a transaction.
            return last;
        }));
    }

    /** A signed QuarkChain transaction from the send screen. */
    public void sendQkcTransaction(String raw) {
        postSent(dataSource.sendRawTransaction(raw));
    }

    public void sendEthTransaction(String raw) {
        postSent(dataSource.sendEthRawTransaction(raw));
    }

    /** Emits "" when the explorer does not take the transaction. */
    public void sendBtcTransaction(String raw) {
        // BlockchainApi.broadcastTransaction blocks, so it is wrapped in fromCallable to run on
        // io.
        postSent(Single.fromCallable(() -> BlockchainApi.broadcastTransaction(getApplication(), raw)));
    }

    /**
     * The raw text is broadcast through the TRX broadcaster, and the result goes to sendResult.
     */
    public void sendRawTransaction(String raw) {
        postSent(dataSource.broadcastTrxTransaction(getApplication(), raw));
    }

    /** A signed TRX freeze or unfreeze coming back from a Ledger or a cold wallet. */
    public void sendSignedTransaction(String raw) {
        // Reports through sendSuccess and sendFail and leaves progress untouched.
        run(dataSource.broadcastTrxTransaction(getApplication(), raw), id -> sendSuccess.postValue(true), sendFail::postValue);
    }

    // ---- TRX freezing

    /** Bandwidth the freeze transaction takes, to check the account can pay it. */
    public void prepareFreeze(String walletKey, String address, double amount, TrxCallback resource) {
        // The integer from submitTrxProposal is posted to freezeLimit. Failures share sendFail
        // with the freeze and broadcast paths.
        progress.postValue(true);
        run(dataSource.submitTrxProposal(walletKey, address, amount, resource), limit -> {
            progress.postValue(false);
            freezeLimit.postValue(limit);
        }, e -> {
            progress.postValue(false);
            sendFail.postValue(e);
        });
    }

    public void prepareUnfreeze(String walletKey, String address, TrxCallback resource) {
        progress.postValue(true);
        // Looks up the resource status for the address and posts the integer to unfreezeLimit.
        run(dataSource.fetchTrxStatus(walletKey, address, resource), limit -> {
            progress.postValue(false);
            unfreezeLimit.postValue(limit);
        }, e -> {
            progress.postValue(false);
            sendFail.postValue(e);
        });
    }

    public void freeze(String password, String address, double amount, TrxCallback resource) {
        // Unlike the signing flows, this does not toggle progress. Success posts true to
        // sendSuccess, whatever id comes back.
        run(repository.exportPrivateKey(getApplication(), accountOf(address), password).flatMap(key -> {
            if (TextUtils.isEmpty(key)) {
                return Single.error(new IllegalStateException("wrong password"));
            }
            return dataSource.submitTrxFreeze(getApplication(), address, key, amount, resource);
        }), id -> sendSuccess.postValue(true), sendFail::postValue);
    }

    public void unfreeze(String password, String address, TrxCallback resource) {
        run(repository.exportPrivateKey(getApplication(), accountOf(address), password).flatMap(key -> {
            if (TextUtils.isEmpty(key)) {
                return Single.error(new IllegalStateException("wrong password"));
            }
            // The address only selects whose key is exported. submitTrxUnfreeze receives the key,
            // 0 and the resource.
            return dataSource.submitTrxUnfreeze(getApplication(), key, 0, resource);
        }), id -> sendSuccess.postValue(true), sendFail::postValue);
    }

    public void freezeForLedger(String address, double amount, TrxCallback resource) {
        // Posts the bare unsigned freeze to ledgerSignData. The signed result comes back through
        // sendSignedTransaction.
        postRequest(dataSource.createTrxFreeze(getApplication(), address, amount, resource), ledgerSignData);
    }

    public void unfreezeForLedger(String address, TrxCallback resource) {
        postRequest(dataSource.createTrxUnfreeze(getApplication(), address, resource), ledgerSignData);
    }

    public void freezeForWatch(String address, double amount, TrxCallback resource) {
        // The cold-wallet form wraps the same unsigned freeze with coin type 195 and posts it to
        // signMessage.
        postRequest(dataSource.createTrxFreeze(getApplication(), address, amount, resource)
                .map(raw -> coldRequest(195, address, raw)), signMessage);
    }

    public void unfreezeForWatch(String address, TrxCallback resource) {
        postRequest(dataSource.createTrxUnfreeze(getApplication(), address, resource)
                .map(raw -> coldRequest(195, address, raw)), signMessage);
    }

    /** The 4-byte full shard key (8 hex) of a QKC address. */
    public static final class QkcShard {
        /**
         * Holds only a static helper, so it cannot be instantiated.
         */
        private QkcShard() {
        }

        public static String key(String address) {
            String hex = HexUtils.strip(address);
            // Takes hex digits 40 to 47 after "0x" is stripped. A 48-digit address ending in
            // "00010000" gives "00010000", and any shorter address gives "00000000".
            return hex.length() >= 48 ? hex.substring(40, 48) : "00000000";
        }
    }
}
