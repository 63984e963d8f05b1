/*
 * Builds one transfer request for each shard of the current account that holds the chosen token,
 * shows them in a list, and sends them after the wallet password is entered. The wallet is loaded
 * in the background in onCreate; onWalletLoaded fills in the account, picks the target and calls
 * buildRequests, which fills the shared requests list that the adapter, the edit popup and
 * sendRequests all work from. Sending runs one request after another, and only the requests that
 * failed stay in the list.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.view.MergeEditPopWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.AccountLoader;
import unnamed.ActivityInjector;
import unnamed.AddressFormatter;
import unnamed.HexUtils;
import unnamed.PasswordDialogHelper;
import unnamed.ToastUtils;
import unnamed.TokenDao;
import unnamed.TransferRequest;

/**
 * Moves a QuarkChain account's balance of one token (QKC when none is given) from its other shards
 * into one shard: the current one, or the shard address passed as "wallet_address". Each source
 * shard becomes one cross-shard transfer of its whole balance, which the user may edit (amount,
 * gas, fee token) before confirming with the wallet password. The screen closes with RESULT_OK
 * once every transfer is sent; transfers that failed stay listed.
 */
public class MergeActivity extends BaseActivity {

    /**
     * Every built request starts with these values. Their product, 10^10 × 30000 = 3 × 10^14, is
     * the fee subtracted from each amount.
     */
    private static final BigInteger DEFAULT_GAS_PRICE = new BigInteger("10000000000");
    private static final BigInteger DEFAULT_GAS_LIMIT = new BigInteger("30000");

    /**
     * Set by ActivityInjector.inject; supplies the repository used to load the wallet and export
     * the key, and the dataSource that sends transfers.
     */
    public TransactionModelFactory viewModelFactory;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private QWWallet wallet;
    private QWToken token;
    private String targetAddress;
    /**
     * The transfers currently listed. The adapter gets a copy of this list in the same order, and
     * the edit popup works on these same request objects.
     */
    private final ArrayList<TransferRequest> requests = new ArrayList<>();
    private RequestAdapter adapter;
    private View loadingView;
    private View emptyView;
    private View confirmButton;

    /**
     * Uses request code 1004 and puts no "wallet_address", so when started from here the target is
     * the current account's shard address.
     */
    public static void start(Activity activity, QWToken token) {
        Intent intent = new Intent(activity, MergeActivity.class);
        if (token != null) {
            intent.putExtra("key_token", token);
        }
        activity.startActivityForResult(intent, 1004);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs first so viewModelFactory is set before anything else in creation uses
        // it.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // setLoading does nothing while loadingView is still null, because the views are looked up
        // in initData.
        setLoading(true);
        // The wallet loads on the io scheduler and is handled on the main thread. The subscription
        // is kept in disposables so onDestroy can cancel it.
        disposables.add(viewModelFactory.repository.loadWallets(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWalletLoaded, e -> {
                    setLoading(false);
                    ToastUtils.showToast(this, R.string.merge_failed);
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing cancels a pending wallet load or send, so none of their callbacks reach the
        // views after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public int getTitleRes() {
        return R.string.merge_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_merge;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.merge_title);
        // Without a "key_token" extra the screen merges QKC.
        token = getIntent().getParcelableExtra("key_token");
        if (token == null) {
            token = TokenDao.getQkcToken();
        }
        targetAddress = getIntent().getStringExtra("wallet_address");
        loadingView = findViewById(R.id.merge_loading);
        emptyView = findViewById(R.id.merge_empty);
        confirmButton = findViewById(R.id.merge_confirm);
        confirmButton.setOnClickListener(v -> confirmMerge());
        RecyclerView list = findViewById(R.id.merge_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RequestAdapter();
        // The position indexes requests directly; this holds because showRequests hands the
        // adapter a copy in the same order.
        adapter.setOnItemClickListener((a, view, position) -> editRequest(requests.get(position)));
        list.setAdapter(adapter);
    }

    public final void onWalletLoaded(QWWallet wallet) {
        this.wallet = wallet;
        if (wallet.getCurrentAccount() == null) {
            // The current wallet comes without its accounts: its shown account is read by address.
            wallet.setCurrentAccount(new AccountLoader(this).findByAddress(wallet.getCurrentAddress()));
        }
        if (TextUtils.isEmpty(targetAddress)) {
            // With no target passed, the current account's shard is the target, and buildRequests
            // leaves it out as a source.
            targetAddress = wallet.getCurrentAccount().getShardAddress();
        }
        ((TextView) findViewById(R.id.merge_target)).setText(getString(R.string.merge_target,
                AddressFormatter.shorten(targetAddress),
                AddressFormatter.getChain(this, targetAddress).toString(),
                AddressFormatter.getShard(this, targetAddress, AddressFormatter.getChain(this, targetAddress)).toString()));
        // Runs only after wallet and targetAddress are set, because buildRequests reads both.
        buildRequests();
        setLoading(false);
    }

    /** One transfer of the whole balance for every other shard holding the token. */
    public final void buildRequests() {
        // Clearing first lets this run again without listing any request twice.
        requests.clear();
        List<QWBalance> all = new ArrayList<>();
        // A null balance list yields no requests, so the empty view is shown and confirm is
        // disabled.
        if (wallet.getCurrentAccount().getBalances() != null) {
            all.addAll(wallet.getCurrentAccount().getBalances());
        }
        BigInteger targetChain = AddressFormatter.getChain(this, targetAddress);
        BigInteger targetShard = AddressFormatter.getShard(this, targetAddress, targetChain);
        for (QWBalance balance : all) {
            // TextUtils.equals treats two nulls as equal, so a token with no address matches
            // balances whose token has no address.
            if (balance.getQWToken() == null || balance.getChain() == null || balance.getQWShard() == null
                    || !TextUtils.equals(token.getAddress(), balance.getQWToken().getAddress())) {
                continue;
            }
            BigInteger amount = HexUtils.toBigInteger(balance.getBalance());
            // The target's own shard, named by its chain and shard (its shard key need not be the plain one).
            boolean target = HexUtils.toBigInteger(balance.getChain().getChain()).equals(targetChain)
                    && HexUtils.toBigInteger(balance.getQWShard().getShard()).equals(targetShard);
            // Skips empty or negative balances and the target shard itself. The chain and shard
            // hex strings are compared as numbers here.
            if (amount.signum() <= 0 || target) {
                continue;
            }
            TransferRequest request = new TransferRequest();
            request.balance = balance;
            request.selectedBalance = balance;
            // Holds every balance on the source's chain and shard, whatever its token, including
            // the source balance itself.
            request.balances = shardBalances(all, balance);
            request.gasPrice = DEFAULT_GAS_PRICE;
            request.defaultGasPrice = DEFAULT_GAS_PRICE;
            request.gasLimit = DEFAULT_GAS_LIMIT;
            request.tokenAddress = token.getAddress();
            request.tokenId = token.getAddress();
            // With the defaults, a balance of 10^15 gives an amount of 10^15 − 3 × 10^14 = 7 ×
            // 10^14. A balance of 3 × 10^14 or less is skipped.
            BigInteger fee = request.gasPrice.multiply(request.gasLimit);
            // The fee is paid in the token itself, so it is left out of the amount.
            if (amount.compareTo(fee) <= 0) {
                continue;
            }
            request.amount = amount.subtract(fee);
            requests.add(request);
        }
        showRequests();
    }

    /**
     * Matches chain and shard by their raw strings, unlike the numeric comparison used for the
     * target. The caller has already checked that the source's own chain and shard are non-null.
     */
    private ArrayList<QWBalance> shardBalances(List<QWBalance> all, QWBalance of) {
        ArrayList<QWBalance> result = new ArrayList<>();
        for (QWBalance balance : all) {
            if (balance.getChain() != null && balance.getQWShard() != null
                    && TextUtils.equals(balance.getChain().getChain(), of.getChain().getChain())
                    && TextUtils.equals(balance.getQWShard().getShard(), of.getQWShard().getShard())) {
                result.add(balance);
            }
        }
        return result;
    }

    private void showRequests() {
        // Passing a copy keeps the adapter's list from being the same object as requests; an empty
        // list also disables confirm.
        adapter.setList(new ArrayList<>(requests));
        emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(!requests.isEmpty());
    }

    /**
     * The confirm callback ignores its argument and only redraws the list. Edits therefore count
     * only as changes the window makes to the bound request object, which later amount and fee
     * reads pick up.
     */
    public final void editRequest(TransferRequest request) {
        MergeEditPopWindow window = new MergeEditPopWindow();
        window.bind(request, getString(R.string.merge_title), rowTitle(request));
        window.setOnConfirmListener(edited -> showRequests());
        window.show(getSupportFragmentManager(), "merge_edit");
    }

    public final void confirmMerge() {
        // Does nothing before the wallet has loaded or when there is nothing to send.
        if (wallet == null || requests.isEmpty()) {
            return;
        }
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                sendRequests(password);
            }
        });
    }

    /**
     * Sends each transfer with its own amount, signed with the key the password opens; the ones
     * that could not be sent come back.
     */
    public final void sendRequests(String password) {
        setLoading(true);
        // The sender of every transfer is the wallet's current address, while each request carries
        // its own source balance.
        String address = wallet.getCurrentAddress();
        // The key is exported once. concatMapSingle then sends the requests strictly one after
        // another, each as a one-element list with its own amount, and each call returns the
        // requests it could not send. Any error from the export or a send ends the whole chain in
        // the error handler, so later requests are not tried and the list stays as it was.
        disposables.add(viewModelFactory.repository.exportPrivateKey(getApplicationContext(), wallet.getCurrentAccount(), password)
                .flatMapObservable(key -> Observable.fromIterable(new ArrayList<>(requests))
                        .concatMapSingle(request -> viewModelFactory.dataSource.filterUnsentBalances(address, key,
                                new ArrayList<>(Collections.singletonList(request)), targetAddress, request.amount)))
                .reduce(new ArrayList<TransferRequest>(), (unsent, failed) -> {
                    unsent.addAll(failed);
                    return unsent;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSent, e -> {
                    setLoading(false);
                    ToastUtils.showToast(this, R.string.merge_failed);
                }));
    }

    /**
     * On full success the screen returns RESULT_OK with an empty intent and closes. Otherwise
     * requests is replaced by the unsent ones, so a second confirm retries only those.
     */
    public final void onSent(ArrayList<TransferRequest> unsent) {
        setLoading(false);
        if (unsent.isEmpty()) {
            ToastUtils.showToast(this, R.string.merge_success);
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        requests.clear();
        requests.addAll(unsent);
        showRequests();
        ToastUtils.showToast(this, R.string.merge_failed);
    }

    /**
     * Shows chain and shard as decimal numbers parsed from their hex strings. It relies on the
     * request's balance having a chain and a shard, which buildRequests ensures.
     */
    private String rowTitle(TransferRequest request) {
        return getString(R.string.merge_row_title,
                HexUtils.toBigInteger(request.balance.getChain().getChain()).toString(),
                HexUtils.toBigInteger(request.balance.getQWShard().getShard()).toString());
    }

    /**
     * Guards calls made before initData has found the loading view.
     */
    public final void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An inner class, because each row reads the activity's token and rowTitle.
     */
    final class RequestAdapter extends BaseQuickAdapter<TransferRequest, BaseViewHolder> {

        RequestAdapter() {
            super(R.layout.item_merge_request, new ArrayList<>());
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, TransferRequest item) {
            // A null symbol shows as an empty suffix.
            String symbol = token.getSymbol() == null ? "" : token.getSymbol().toUpperCase();
            holder.setText(R.id.merge_request_title, rowTitle(item));
            // The amount is passed as a hex string without a prefix. The fee is recomputed from
            // the request's current gas price and limit, so edits show after a redraw.
            holder.setText(R.id.merge_request_amount,
                    AddressFormatter.formatTokenBalance(item.amount.toString(16), token.getTokenUnit()) + " " + symbol);
            holder.setText(R.id.merge_request_fee, getString(R.string.merge_row_fee,
                    AddressFormatter.formatBalance(item.gasPrice.multiply(item.gasLimit).toString(16))));
        }
    }
}
