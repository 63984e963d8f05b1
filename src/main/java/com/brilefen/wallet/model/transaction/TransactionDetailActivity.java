/*
 * Shows one wallet account's balance for a single token, or for "qkc" when no token is passed,
 * split into one card per chain and shard, above a paged transaction list. It also offers send,
 * receive, merge and a chain/shard picker. onCreate gets the view model and observes its LiveData.
 * On first start, onStart loads the wallet, and onWalletChanged shows the stored data before
 * starting a network refresh. The refresh results come back through onWalletRefreshed,
 * onAccountUpdated and onAccountChanged, which rebuild the balance cards and resize the list. The
 * selected chain and shard are kept in AppPrefs per address as hex strings and are read again
 * wherever selection matters. Changes are announced with a ChangeWalletEvent on EventBus.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTokenTransaction;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.WalletBitmapAddressActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.rx.ChangeWalletEvent;
import com.brilefen.wallet.rx.RxBus;
import com.brilefen.wallet.rx.Subscribe;
import com.brilefen.wallet.rx.ThreadMode;
import com.brilefen.wallet.view.SlidingTabLayout;
import com.brilefen.wallet.view.recycler.MyAnimator;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.AddressFormatValidator;
import unnamed.NumberRangeDialog;
import unnamed.TokenWrapper;
import unnamed.TransactionPage;
import unnamed.AddressFormatter;
import org.greenrobot.eventbus.EventBus;
import unnamed.AccountLoader;
import unnamed.AppPrefs;
import unnamed.HexUtils;
import unnamed.FragmentInitCallback;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.AppResetHelper;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.BuildFlags;
import unnamed.TokenTransactionLoader;
import unnamed.NetworkUtils;
import unnamed.ActivityInjector;

/**
 * Screen state is held in public fields. initData fills the views from the intent extras, and the
 * observer callbacks keep the wallet, the token and the adapter in step.
 */
public class TransactionDetailActivity extends BaseActivity implements FragmentInitCallback, OnItemClickListener {

    /**
     * The extra under "key_token" is the QWToken unwrapped from the TokenWrapper, not the wrapper
     * itself. initData reads both extras back under these same keys.
     */
    public static void start(Activity context, QWWallet wallet, TokenWrapper token) {
        Intent intent = new Intent(context, TransactionDetailActivity.class);
        intent.putExtra("key_wallet", wallet);
        intent.putExtra("key_token", token.getToken());
        context.startActivity(intent);
    }
    public View balanceContainer;
    public LinearLayoutManager layoutManager;
    public BalanceAdapter balanceAdapter;
    public RecyclerView balanceList;
    public TextView balanceText;
    public View emptyView;
    public TextView fiatText;
    public SmartRefreshLayout smartRefresh;
    public SwipeRefreshLayout swipeRefresh;
    public ViewPager viewPager;
    /**
     * Upper bound in pixels for the pager height, set once in initData. updateListHeight clamps
     * its 60dp-per-row height to this value so the list never grows past the visible screen area.
     */
    public int maxListHeight;

    public QWWallet wallet;
    /**
     * A null token means the default "qkc" view. Every branch that chooses between the token and
     * plain-wallet requests, prices or symbols keys off this null check.
     */
    public QWToken token;
    /**
     * Set in onCreate and cleared in onStart, so the wallet is loaded once per activity instance
     * and not on every return to the foreground.
     */
    public boolean firstStart;

    /**
     * Must be set by ActivityInjector.inject before onCreate passes it to ViewModelProvider.
     */
    public TransactionModelFactory viewModelFactory;
    public TransactionViewModel viewModel;

    /**
     * Ends the load-more footer 100 ms later. It is called both when a transaction page arrives
     * and when loading more fails, so the footer stops spinning either way.
     */
    public final void refreshBalanceDelayed() {
        smartRefresh.postDelayed(() -> smartRefresh.finishLoadMore(), 100);
    }

    /**
     * Runs when a new price arrives. It reformats the balance text already shown as fiat, using
     * the token symbol or "qkc", and skips this when the text is empty. It then redraws every
     * card, because convert computes each card's fiat line from the current price.
     */
    public final void updateFiatValue() {
        CharSequence value = balanceText.getText();
        if (!TextUtils.isEmpty(value)) {
            String formatValue = ChannelUtils.formatFiatValue(getApplicationContext(), token != null ? token.getSymbol() : "qkc", value.toString());
            fiatText.setText(formatValue);
        }

        balanceAdapter.notifyDataSetChanged();
    }

    public final void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Observer of loadedAccount. A null account empties the current account's transaction
     * collection in place and shows an empty list. Otherwise the account becomes current and its
     * transactions are copied into a fresh list. The list height is sized before the list is
     * handed to the view model.
     */
    public final void onAccountChanged(QWAccount account) {
        List<QWTransaction> transactionList;
        swipeRefresh.setRefreshing(false);
        if (account != null) {
            wallet.setCurrentAccount(account);
            transactionList = new ArrayList<>(account.getTransactions());
        } else {
            wallet.getCurrentAccount().getTransactions().clear();
            transactionList = new ArrayList<>();
        }
        updateListHeight(transactionList);
        viewModel.setTransactionList(transactionList);
        // The wallet-change broadcast is made only in the default coin view; token views skip it
        // here.
        if (token == null) {
            postWalletChanged();
        }
    }

    /**
     * Load-more handler. AppConfig.nextPage is the paging cursor, set in onWalletChanged from the
     * stored value. The account type decides between token paging and plain transaction paging. An
     * account that is none of the three types sends no request.
     */
    public final void fetchTransactions() {
        if (wallet.getCurrentAccount().isQKC()) {
            // On QKC accounts only a native token is paged as token transactions. A non-native
            // token falls through to the plain transaction list.
            if (token != null && token.isNative()) {
                viewModel.loadMoreTokenTransactions(wallet.getCurrentAccount(), token, AppConfig.nextPage);
            } else {
                viewModel.loadMoreTransactions(wallet.getCurrentAccount(),
                        AppConfig.nextPage);
            }
        } else if (wallet.getCurrentAccount().isEth()) {
            if (token != null) {
                viewModel.loadMoreTokenTransactions(wallet.getCurrentAccount(), token, AppConfig.nextPage);
            } else {
                viewModel.loadMoreTransactions(wallet.getCurrentAccount(), AppConfig.nextPage);
            }
        } else if (wallet.getCurrentAccount().isTRX()) {
            // On TRX accounts, token paging is used only for a token whose symbol is not "trx" and
            // whose address passes the TRX address check. For example, a token with symbol "trx"
            // always goes to the plain branch, whatever its address.
            if (token != null && !"trx".equals(token.getSymbol())
                    && AddressFormatValidator.isTrxAddress(token.getAddress())) {
                viewModel.loadMoreTokenTransactions(wallet.getCurrentAccount(), token, AppConfig.nextPage);
            } else {
                viewModel.loadMoreTransactions(wallet.getCurrentAccount(), AppConfig.nextPage);
            }
        }
    }

    /**
     * Does nothing until a wallet is set. The token may be null here, and the analytics label then
     * falls back to "qkc".
     */
    public final void openMerge() {
        if (wallet == null) {
            return;
        }
        MergeActivity.start(this, this.token);
        AnalyticsTracker.trackMergeClick(getApplicationContext(), token == null ? "qkc" : token.getSymbol());
    }

    /**
     * A token view shows the receive screen built from the token's address and the configured QR
     * size, while the default view shows the wallet's own address screen. Both paths then record
     * the current address under the "qkc" label.
     */
    public final void showReceiveAddress() {
        if (this.wallet == null) {
            return;
        }
        if (this.token != null) {
            WalletBitmapAddressActivity.startWithToken(this, this.wallet, token.getAddress(),
                    AppConfig.qrSize.intValue());
            AnalyticsTracker.trackReceiveClick(getApplicationContext(), token.getSymbol());
        } else {
            WalletBitmapAddressActivity.start(this, this.wallet);
            AnalyticsTracker.trackReceiveClick(getApplicationContext(), "qkc");
        }
        AnalyticsTracker.trackReceiveAddress(getApplicationContext(), "qkc", wallet.getCurrentAddress());
    }

    /**
     * Pull-to-refresh handler, also called after a successful send. When offline it stops the
     * spinner, shows a toast and sends no request. Otherwise it refreshes the whole wallet or
     * token wallet and the matching price, whose results reach the observers set up in onCreate.
     */
    public final void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            ToastUtils.showToast(this, R.string.error_connect_network);
            return;
        }
        if (token == null) {
            viewModel.refreshWallet(this.wallet);
            viewModel.loadPrice("qkc");
        } else {
            viewModel.refreshTokenWallet(this.wallet, token);
            viewModel.loadPrice(token.getSymbol());
        }
    }

    public final void openSend() {
        if (wallet == null) {
            return;
        }
        // Request code 1002 is matched in onActivityResult, which refreshes only on an OK result
        // that carries data. The token extra is added only in a token view.
        Intent s = new Intent(this, TransactionCreateActivity.class);
        s.putExtra("current_account_address", this.wallet.getCurrentAddress());
        if (this.token != null) {
            s.putExtra("key_token", token);
        }
        startActivityForResult(s, 1002);
        AnalyticsTracker.trackSendClick(getApplicationContext(), "qkc", wallet.getCurrentAddress());
    }

    /**
     * Opens the picker preset to the saved chain and shard. The saved hex strings are parsed to
     * ints for the dialog, and chainIndex and shardIndex are captured when the dialog opens.
     */
    public final void showShardPicker() {
        if (wallet == null) {
            return;
        }
        int chainIndex = HexUtils.toBigInteger(AppPrefs.getChain(getApplicationContext(), wallet.getCurrentAddress())).intValue();
        int shardIndex = HexUtils.toBigInteger(AppPrefs.getShard(getApplicationContext(), wallet.getCurrentAddress())).intValue();
        NumberRangeDialog dialog = new NumberRangeDialog(this);
        dialog.setRange(chainIndex, shardIndex);
        dialog.setOnConfirmListener((chain, shard) -> {
            // Confirming the same chain and shard changes nothing and skips the refresh.
            if (chainIndex == chain && shardIndex == shard) {
                return;
            }
            // Both values are saved to prefs before reloadBalances runs, because updateBalances
            // and updateListHeight read the selection from prefs and not from the dialog.
            BigInteger bigInteger = new BigInteger(String.valueOf(chain));
            AppPrefs.saveChain(getApplicationContext(), wallet.getCurrentAddress(), HexUtils.toHexString(bigInteger));
            BigInteger bigInteger2 = new BigInteger(String.valueOf(shard));
            AppPrefs.saveShard(getApplicationContext(), wallet.getCurrentAddress(), HexUtils.toHexString(bigInteger2));
            reloadBalances();
            scrollToBalance(bigInteger, bigInteger2);
            // When offline the list is cleared but no request can refill it, so the empty view is
            // shown in its place.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefresh.setRefreshing(true);
                if (token == null) {
                    viewModel.refreshAccount(wallet.getCurrentAccount());
                } else {
                    viewModel.refreshTokenAccount(wallet.getCurrentAccount(), token);
                }
            } else {
                viewPager.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            postWalletChanged();
        });
        dialog.show();
    }

    /**
     * Converts each token transaction with parseTransactionList, keeping the order. The output has
     * exactly one entry per input entry, and an empty input gives an empty list.
     */
    public final List<QWTransaction> toTransactionList(List<QWTokenTransaction> value) {
        List<QWTransaction> transactions = new ArrayList<>();
        for (QWTokenTransaction item : value) {
            QWTransaction transaction = item.parseTransactionList();
            transactions.add(transaction);
        }
        return transactions;
    }

    /**
     * Finds the first card whose parsed chain and shard equal the arguments, skipping null items,
     * and scrolls it to the horizontal centre. If no card matches, nothing scrolls.
     */
    public final void scrollToBalance(BigInteger chain, BigInteger shard) {
        int count = balanceAdapter.getItemCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            QWBalance balance = balanceAdapter.getItem(i);
            if (balance == null) {
                continue;
            }
            BigInteger shard2 = HexUtils.toBigInteger(balance.getQWShard().getShard());
            BigInteger chain2 = HexUtils.toBigInteger(balance.getChain().getChain());
            if (chain2.equals(chain) && shard2.equals(shard)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // Same card width that convert uses when there are several cards. For example, a
            // 1080px-wide screen at density 3 gives (1080 - 240) / 2.3 ≈ 365px. The offset (list
            // width - 365) / 2 then centres that card.
            int d = (int) ((getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(80)) / 2.3f);
            int p = position;
            // Posted so the scroll runs after the list has laid out the cards set by setBalances
            // and getWidth returns a measured value.
            balanceList.post(() -> {
                layoutManager.scrollToPositionWithOffset(p, (int) ((balanceList.getWidth() - d) / 2f));
            });
        }
    }

    /**
     * Goes out on the default EventBus, not on the RxBus this activity registers with in onCreate.
     */
    public final void postWalletChanged() {
        ChangeWalletEvent event = new ChangeWalletEvent(wallet.getCurrentAddress());
        EventBus.getDefault().post(event);
    }

    /**
     * Observer of refreshedTransactions. The current account is reloaded by address through
     * AccountLoader before refreshBalancesAndList runs, because updateBalances reads balances from
     * the current account.
     */
    public final void onWalletRefreshed(List<QWTransaction> transactionList) {
        swipeRefresh.setRefreshing(false);
        AccountLoader loader = new AccountLoader(getApplication());
        QWAccount account = loader.findByAddress(wallet.getCurrentAddress());
        wallet.setCurrentAccount(account);
        refreshBalancesAndList(transactionList);
        viewModel.setTransactionList(transactionList);
        postWalletChanged();
    }

    /**
     * Rebuilds the balance cards. Only balances for the shown symbol, "qkc" without a token, are
     * kept, and any that format to "0" are dropped. The raw amounts of the kept entries are summed
     * into the total text and its fiat value. The total texts are left untouched when the account
     * has no balances.
     */
    public final void updateBalances() {
        String chain = AppPrefs.getChain(getApplicationContext(), wallet.getCurrentAddress());
        BigInteger selectedChain = HexUtils.toBigInteger(chain);
        String shard = AppPrefs.getShard(getApplicationContext(), wallet.getCurrentAddress());
        BigInteger selectedShard = HexUtils.toBigInteger(shard);
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        List<QWBalance> balanceList = new ArrayList<>();
        String symbol = token == null ? "qkc" : token.getSymbol();
        QWBalance item = null;
        BigInteger balance = BigInteger.ZERO;
        if (balances != null && !balances.isEmpty()) {
            for (QWBalance b : balances) {
                // Entries with no token attached are always skipped, so they add nothing to the
                // total and get no card.
                if (b.getQWToken() == null || !TextUtils.equals(symbol, b.getQWToken().getSymbol())) {
                    continue;
                }
                if ("0".equals(AddressFormatter.formatTokenBalance(b.getBalance(), b.getQWToken().getTokenUnit()))) {
                    continue;
                }
                BigInteger balanceValue = HexUtils.toBigInteger(b.getBalance());
                balance = balance.add(balanceValue);
                QWChain c = b.getChain();
                BigInteger shard2 = HexUtils.toBigInteger(b.getQWShard().getShard());
                BigInteger chain2 = HexUtils.toBigInteger(c.getChain());
                // Remembers the kept entry at the saved chain and shard. If none exists, a
                // placeholder is added below so the selection still has a card.
                if (shard2.equals(selectedShard) && chain2.equals(selectedChain)) {
                    item = b;
                }
                balanceList.add(b);
            }
            if (token == null) {
                String value = AddressFormatter.formatQkc(balance.toString());
                balanceText.setText(value);
                String fiatValue = ChannelUtils.formatFiatValue(getApplicationContext(), "qkc", value);
                fiatText.setText(fiatValue);
            } else {
                String amount = AddressFormatter.formatToken(balance.toString(), token.getTokenUnit());
                balanceText.setText(amount);
                String fiatValue = ChannelUtils.formatFiatValue(getApplicationContext(),
                        token.getSymbol(), amount);
                fiatText.setText(fiatValue);
            }
        }
        // 无消息时 赋值一个空的 初始化的数据
        if (item == null) {
            // The placeholder has a zero amount and reuses the raw chain and shard strings from
            // prefs. It therefore sorts and matches the selection like a real entry. Example: the
            // saved selection is chain 1, shard 0, and only chain 0 holds funds. The strip then
            // shows two cards, one for chain 0 and a zero card for chain 1.
            QWBalance balanceZero = new QWBalance();
            balanceZero.setBalance("0x0");
            QWChain chain1 = new QWChain();
            chain1.setChain(chain);
            balanceZero.setChain(chain1);
            QWShard shard1 = new QWShard();
            shard1.setShard(shard);
            balanceZero.setQWShard(shard1);
            balanceList.add(balanceZero);
        }
        // 进行排序
        Collections.sort(balanceList, (o1, o2) -> {
            // Orders by the parsed chain number, then by shard number. Because numbers are
            // compared rather than text, chain 10 sorts after chain 9.
            int compareResult = HexUtils.toBigInteger(o1.getChain().getChain()).compareTo(HexUtils.toBigInteger(o2.getChain().getChain()));
            if (compareResult == 0) {
                return HexUtils.toBigInteger(o1.getQWShard().getShard()).compareTo(HexUtils.toBigInteger(o2.getQWShard().getShard()));
            } else {
                return compareResult;
            }
        });
        // 更新列表，并设置
        BalanceAdapter.setBalances(balanceAdapter, selectedShard, selectedChain, balanceList);
        // The merge entry is shown only when there is more than one card.
        if (balanceList.size() > 1) {
            balanceContainer.setVisibility(View.VISIBLE);
        } else {
            balanceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the list after the cards are rebuilt, so transactions from the previous chain and
     * shard are not shown while the new ones load.
     */
    public final void reloadBalances() {
        updateBalances();
        viewModel.setTransactionList(new ArrayList<>());
    }

    /**
     * Counts only the transactions on the saved chain and shard whose token symbol matches the
     * shown one, using "qkc" without a token. Other rows in the list do not add height. Each
     * counted row adds 60dp, capped at maxListHeight. For example, 3 matching rows at density 3
     * give 540px. A count of zero hides the pager and shows the empty view.
     */
    public final void updateListHeight(List<QWTransaction> items) {
        if (wallet == null) {
            return;
        }
        String chain = AppPrefs.getChain(getApplicationContext(), wallet.getCurrentAddress());
        BigInteger selectedChain = HexUtils.toBigInteger(chain);
        String shard = AppPrefs.getShard(getApplicationContext(), wallet.getCurrentAddress());
        BigInteger selectedShard = HexUtils.toBigInteger(shard);
        int count = 0;
        if (items != null && !items.isEmpty()) {
            for (QWTransaction item : items) {
                QWToken transactionToken = item.getToken();
                QWChain chain1 = item.getChain();
                QWShard shard1 = item.getShard();
                // Every transaction must carry a chain, a shard and a token, because each one is
                // dereferenced without a null check.
                BigInteger balanceShard = HexUtils.toBigInteger(shard1.getShard());
                BigInteger balanceChain = HexUtils.toBigInteger(chain1.getChain());
                if (balanceShard.equals(selectedShard) && balanceChain.equals(selectedChain)) {
                    if ((token == null && TextUtils.equals("qkc", transactionToken.getSymbol())) ||
                            (token != null && TextUtils.equals(token.getSymbol(), transactionToken.getSymbol()))) {
                        count++;
                    }
                }
            }
        }
        if (count < 1) {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            int value = (int) (DensityUtils.dpToPx(60) * count);
            int p = Math.min(value, maxListHeight);
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = p;
            viewPager.setLayoutParams(params);
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The balance cards are rebuilt first, then the list is sized, and both read the same saved
     * chain and shard.
     */
    public final void refreshBalancesAndList(List<QWTransaction> transactionList) {
        updateBalances();
        updateListHeight(transactionList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the send screen started in openSend. A cancelled send or one without data
        // triggers no refresh.
        if (requestCode == 1002) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            refreshData();
        } else if (requestCode == 1004) {
            if (resultCode != RESULT_OK) {
                return;
            }
            ToastUtils.showToast(this, R.string.transaction_create_toast);
            postWalletChanged();
            if (AppPrefs.isUnlockEnabled(getApplicationContext()) && !AppResetHelper.isResetting(getApplicationContext())) {
                ((MainApplication) MainApplication.getInstance()).refreshLock();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection has to come first, because the next line needs viewModelFactory to be set.
        ActivityInjector.inject(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        super.onCreate(savedInstanceState);
        firstStart = true;
        // Each LiveData is routed to one handler: wallet load, refresh results, account updates,
        // errors that stop the spinner, price changes that reformat fiat, and page or load-more
        // results that end the footer.
        viewModel.wallet().observe(this, this::onWalletChanged);
        viewModel.refreshedTransactions().observe(this, this::onWalletRefreshed);
        viewModel.account().observe(this, this::onAccountUpdated);
        viewModel.accountError().observe(this, v -> stopRefreshing());
        viewModel.price().observe(this, v -> updateFiatValue());
        viewModel.loadedAccount().observe(this, this::onAccountChanged);
        viewModel.transactionPage().observe(this, v -> refreshBalanceDelayed());
        viewModel.loadMoreError().observe(this, v -> refreshBalanceDelayed());
        // Registers with RxBus for rxBusEventToken. The matching unRegister is in onDestroy.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first onStart after onCreate loads the wallet. Coming back from a child screen
        // relies on the observers and on onActivityResult instead.
        if (firstStart) {
            viewModel.loadWallet();
        }
        this.firstStart = false;
    }

    @Override
    public void initData(Bundle params) {
        // Either extra may be missing. A missing token leaves token null, which selects the "qkc"
        // view everywhere.
        wallet = getIntent().getParcelableExtra("key_wallet");
        token = getIntent().getParcelableExtra("key_token");
        topBar.setTitle(R.string.transaction_title_detail);
        // 进行初始化
        balanceContainer = findViewById(R.id.balance_container);
        balanceContainer.setOnClickListener(v -> openMerge());
        findViewById(R.id.balance_drop).setOnClickListener(v -> showShardPicker());
        findViewById(R.id.receive).setOnClickListener(v -> showReceiveAddress());
        findViewById(R.id.send).setOnClickListener(v -> openSend());

        balanceText = findViewById(R.id.balance_number);
        // Start values shown until updateBalances finds balances. Without balances they stay at
        // "0" and an approximate zero in the user's currency.
        balanceText.setText("0");
        fiatText = findViewById(R.id.value);
        String symbol = ChannelUtils.getCurrencySymbol(AppPrefs.getCurrency(getApplicationContext()));
        String fiat = "\u2248 " + symbol + "0";
        fiatText.setText(fiat);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this::refreshData);
        // Created with an empty list that updateBalances fills through setBalances. Card taps go
        // to onItemClick.
        balanceAdapter = new BalanceAdapter(token, R.layout.view_item_balance, new ArrayList<>());
        balanceAdapter.setOnItemClickListener(this);
        balanceList = findViewById(R.id.balance_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        balanceList.setLayoutManager(layoutManager);
        balanceList.setAdapter(balanceAdapter);
        // Color 0 gives a transparent gap of 10dp between cards rather than a visible line.
        FlexibleDividerDecoration decoration = new VerticalDividerItemDecoration.Builder(this)
                .color(0).size((int) DensityUtils.dpToPx(10)).build();

        balanceList.addItemDecoration(decoration);

        if (BuildFlags.animationEnabled) {
            balanceList.setItemAnimator(new MyAnimator());
            balanceList.getItemAnimator().setAddDuration(150);
            balanceList.getItemAnimator().setRemoveDuration(150);
            balanceList.getItemAnimator().setMoveDuration(150);
            balanceList.getItemAnimator().setChangeDuration(150);
        }

        smartRefresh = findViewById(R.id.smart_refresh);
        // This layout is used only to load more at the bottom; pull-to-refresh is handled by
        // swipeRefresh.
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setEnableAutoLoadMore(true);
        smartRefresh.setEnableOverScrollBounce(true);
        smartRefresh.setFooterHeight(30);
        smartRefresh.setOnLoadMoreListener(refreshLayout -> fetchTransactions());
        emptyView = findViewById(R.id.empty_view);

        viewPager = findViewById(R.id.view_pager);
        // Keeps one page on each side of the current tab alive, so switching between neighbouring
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(1);
        String[] titles = getResources().getStringArray(R.array.transaction_tabs);
        TransactionPagerAdapter adapter = new TransactionPagerAdapter(getSupportFragmentManager(), titles, token);
        viewPager.setAdapter(adapter);
        SlidingTabLayout pagerTabs = findViewById(R.id.pager_tabs);
        pagerTabs.setEndHasMargin(false);
        pagerTabs.setViewPager(viewPager, titles);
        pagerTabs.setCurrentTab(0);
        // Screen height minus the status bar, the top bar and two 70dp blocks. For example, 2340px
        // at density 3 with a 72px status bar and a 168px top bar gives 2340 - 72 - 168 - 210 -
        // 210 = 1680px.
        maxListHeight = (int) (getResources().getDisplayMetrics().heightPixels - getStatusBarHeight() -
                getResources().getDimension(R.dimen.top_height) -
                DensityUtils.dpToPx(70) -
                DensityUtils.dpToPx(70));
        TextView symbolText = findViewById(R.id.symbol);
        String name = this.token == null ? "QKC" : this.token.getSymbol().toUpperCase();
        symbolText.setText(name);
    }

    /**
     * Main-thread RxBus handler for code 1113. It expects arg[0] to be a transaction id and arg[1]
     * a cost. Every row in the current page whose id matches gets that cost. Setting the page
     * again notifies its observers, which also ends the load-more footer.
     */
    @Subscribe(code = 1113, threadMode = ThreadMode.MAIN)
    public void rxBusEventToken(String[] arg) {
        if (arg == null) {
            return;
        }
        // Nothing changes before the first page has been loaded.
        TransactionPage data = viewModel.transactionPage().getValue();
        if (data == null) {
            return;
        }
        List<QWTransaction> transactionList = data.getTransactions();
        for (QWTransaction item : transactionList) {
            if (item.getTxId().equals(arg[0])) {
                item.setCost(arg[1]);
            }
        }
        viewModel.setTransactionPage(data);
    }

    /**
     * Observer of account(). The account must be non-null because its transactions are read at
     * once. The copy keeps the list given to the view model separate from the account's own
     * collection.
     */
    public final void onAccountUpdated(QWAccount account) {
        swipeRefresh.setRefreshing(false);
        wallet.setCurrentAccount(account);
        List<QWTransaction> transactions = new ArrayList<>(wallet.getCurrentAccount().getTransactions());
        refreshBalancesAndList(transactions);
        viewModel.setTransactionList(transactions);
        postWalletChanged();
    }

    @Override
    public int getTitleRes() {
        return R.string.transaction_title_detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transactions;
    }

    /**
     * Tap on a balance card: it makes that chain and shard current, centres the card, clears the
     * list and reloads the account for the new selection.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        RecyclerView.ItemAnimator itemAnimator = balanceList.getItemAnimator();
        // Taps are ignored while a card animation runs, so positions are not read from a list that
        // is still moving.
        if (itemAnimator != null && itemAnimator.isRunning()) {
            return;
        }
        QWBalance balance = balanceAdapter.getData().get(position);

        String chain = balance.getChain().getChain();
        String shard = balance.getQWShard().getShard();
        BigInteger chain_bi = HexUtils.toBigInteger(chain);
        // The selection is saved before the isSelected check. Tapping the card that is already
        // selected only rewrites the same values and returns.
        AppPrefs.saveChain(getApplicationContext(), wallet.getCurrentAddress(), HexUtils.toHexString(chain_bi));
        BigInteger shard_bi = HexUtils.toBigInteger(shard);
        AppPrefs.saveShard(getApplicationContext(), wallet.getCurrentAddress(), HexUtils.toHexString(shard_bi));

        if (balanceAdapter.isSelected(chain_bi, shard_bi)) {
            return;
        }
        BalanceAdapter.selectBalance(balanceAdapter, chain_bi, shard_bi);
        // The tapped view's own width gives the offset, so the tapped card ends up centred.
        layoutManager.scrollToPositionWithOffset(position, (int) ((balanceList.getWidth() - view.getWidth()) / 2f));
        // Merge is shown when there are three or more cards. With exactly two it is shown only
        // when the card not tapped holds a balance above zero. For example, tapping a chain 0 card
        // while the other card is a zero placeholder hides merge. With one card it is always
        // hidden.
        if (balanceAdapter.getItemCount() > 1) {
            if (balanceAdapter.getItemCount() > 2) {
                balanceContainer.setVisibility(View.VISIBLE);
            } else {
                balanceContainer.setVisibility(View.GONE);
                QWBalance item1 = balanceAdapter.getData().get(0);
                QWBalance item2 = balanceAdapter.getData().get(1);
                if (HexUtils.toBigInteger(item1.getChain().getChain()).equals(chain_bi) &&
                        HexUtils.toBigInteger(item1.getQWShard().getShard()).equals(shard_bi)) {
                    BigInteger value = HexUtils.toBigInteger(item2.getBalance());
                    if (BigInteger.ZERO.compareTo(value) < 0) {
                        balanceContainer.setVisibility(View.VISIBLE);
                    }
                } else if (HexUtils.toBigInteger(item2.getChain().getChain()).equals(chain_bi) &&
                        HexUtils.toBigInteger(item2.getQWShard().getShard()).equals(shard_bi)) {
                    BigInteger value = HexUtils.toBigInteger(item1.getBalance());
                    if (BigInteger.ZERO.compareTo(value) < 0) {
                        balanceContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            balanceContainer.setVisibility(View.GONE);
        }
        // The list is emptied before the reload, and the reload is posted so the spinner starts
        // after this click's layout pass.
        viewModel.setTransactionList(new ArrayList<>());
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            balanceList.post(() -> {
                swipeRefresh.setRefreshing(true);
                if (token == null) {
                    viewModel.refreshAccount(wallet.getCurrentAccount());
                } else {
                    viewModel.refreshTokenAccount(wallet.getCurrentAccount(), token);
                }
            });
        } else {
            // When offline nothing can refill the list, so the empty view replaces it.
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        postWalletChanged();
    }

    /**
     * Observer of wallet(). A null wallet closes the screen. Otherwise the cards are rebuilt and
     * scrolled to the saved selection. The transactions already stored are shown and sized at
     * once, and then the network refresh and the price request start.
     */
    public final void onWalletChanged(QWWallet data) {
        if (data == null) {
            finish();
        } else {
            this.wallet = data;
            updateBalances();
            BigInteger selectedChain = HexUtils.toBigInteger(AppPrefs.getChain(getApplicationContext(), this.wallet.getCurrentAddress()));
            BigInteger selectedShard = HexUtils.toBigInteger(AppPrefs.getShard(getApplicationContext(), this.wallet.getCurrentAddress()));
            scrollToBalance(selectedChain, selectedShard);
            if (this.token != null) {
                // Token views take the paging cursor from a key made of the share address followed
                // by the token address. The default view uses the share address alone. This lets
                // each token page independently.
                String address = this.wallet.getCurrentShareAddress() + this.token.getAddress();
                AppConfig.nextPage = AppPrefs.getStoredShare(getApplicationContext(), address);
                TokenTransactionLoader loader = new TokenTransactionLoader(getApplicationContext());
                // Stored token transactions are converted to plain rows so the shared list can
                // show them before the refresh returns.
                List<QWTokenTransaction> txs = loader.loadTransactions(getApplicationContext(), wallet.getCurrentAccount(), token.getAddress());
                List<QWTransaction> transactions = toTransactionList(txs);
                viewModel.setTransactionList(new ArrayList<>(transactions));
                updateListHeight(transactions);
                swipeRefresh.setRefreshing(true);
                viewModel.refreshTokenWallet(this.wallet, token);
                viewModel.loadPrice(this.token.getSymbol());
            } else {
                AppConfig.nextPage = AppPrefs.getStoredShare(getApplicationContext(), this.wallet.getCurrentShareAddress());
                List<QWTransaction> transactionList = new ArrayList<>(data.getCurrentAccount().getTransactions());
                viewModel.setTransactionList(transactionList);
                updateListHeight(transactionList);
                swipeRefresh.setRefreshing(true);
                viewModel.refreshWallet(this.wallet);
                viewModel.loadPrice("qkc");
            }
        }
    }

    /**
     * Horizontal adapter for the balance cards. It also holds the selected chain and shard, which
     * can be null before setBalances and which control how each card is coloured.
     */
    public static class BalanceAdapter extends BaseQuickAdapter<QWBalance, BaseViewHolder> {

        public QWToken token;
        public BigInteger selectedShard;
        public BigInteger selectedChain;

        public BalanceAdapter(QWToken token, int layoutResId, List<QWBalance> data) {
            super(layoutResId, data);
            this.token = token;
        }

        /**
         * Static wrapper around setBalancesList; it passes shard before chain, in that order.
         */
        public static void setBalances(BalanceAdapter adapter, BigInteger selectedShard,
                                       BigInteger selectedChain, List<QWBalance> list) {
            adapter.setBalancesList(selectedShard, selectedChain, list);
        }

        /**
         * Static wrapper around selectShardChain; it passes chain before shard.
         */
        public static void selectBalance(BalanceAdapter adapter, BigInteger selectedChain, BigInteger selectedShard) {
            adapter.selectShardChain(selectedChain, selectedShard);
        }

        /**
         * Card layout depends on the total count. With several cards each is (screen width - 80dp)
         * / 2.3 wide with left-aligned smaller text. A single card fills the width with
         * right-aligned larger text. The count is read again on every bind, so a change in count
         * needs a full refresh.
         */
        @Override
        public void convert(BaseViewHolder holder, QWBalance data) {
            Context ctx = holder.itemView.getContext().getApplicationContext();
            TextView shardText = holder.getView(R.id.shard);
            TextView balanceText = holder.getView(R.id.balance);
            TextView chainText = holder.getView(R.id.chain);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (getItemCount() > 1) {
                params.width = (int) ((ctx.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(80)) / 2.3f);
                shardText.setGravity(Gravity.LEFT);
                shardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_label));
                balanceText.setGravity(Gravity.LEFT);
                balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_large));
                chainText.setGravity(Gravity.LEFT);
                chainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_label));
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                shardText.setGravity(Gravity.RIGHT);
                shardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_large));
                balanceText.setGravity(Gravity.RIGHT);
                balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_max));
                chainText.setGravity(Gravity.RIGHT);
                chainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.balance_xlarge));
            }
            holder.itemView.setLayoutParams(params);
            // 进行赋值
            BigInteger shard = HexUtils.toBigInteger(data.getQWShard().getShard());
            BigInteger chain = HexUtils.toBigInteger(data.getChain().getChain());
            TextView shard_tv = holder.getView(R.id.shard_index);
            shard_tv.setText(String.format(ctx.getResources().getString(R.string.balance_shard), shard.toString()));
            TextView chainText1 = holder.getView(R.id.chain_index);
            chainText1.setText(String.format(ctx.getResources().getString(R.string.balance_chain), chain.toString()));
            // The view held as chainText shows the fiat value, while the chain number goes to
            // chain_index. The token symbol comes from the adapter, not from the entry, so
            // placeholders without a token still price correctly.
            String value = AddressFormatter.formatBalance(data.getBalance());
            balanceText.setText(value);
            String symbol = token == null ? "qkc" : token.getSymbol();
            String fiatValue = ChannelUtils.formatFiatValue(ctx, symbol, value);
            chainText.setText(fiatValue);
            TextView selectedText = holder.getView(R.id.shard);
            ImageView selectedImage = holder.getView(R.id.check);
            // Only the card equal to the selected chain and shard gets the check mark, the
            // selected background and white text. The check image depends on dark mode. Every
            // other card is reset explicitly, because recycled holders keep their previous
            // styling.
            if (chain.equals(selectedChain) && shard.equals(selectedShard)) {
                if (ChannelUtils.isDarkMode(ctx)) {
                    selectedImage.setImageResource(R.drawable.ic_check_dark);
                } else {
                    selectedImage.setImageResource(R.drawable.ic_check);
                }
                selectedImage.setVisibility(View.VISIBLE);
                if (getItemCount() > 1) {
                    holder.getView(R.id.layout).setBackgroundResource(R.drawable.my_account_balanceses_selected_more);
                } else {
                    holder.getView(R.id.layout).setBackgroundResource(R.drawable.my_account_balanceses_selected);
                }
                shard_tv.setTextColor(Color.WHITE);
                chainText1.setTextColor(Color.WHITE);
                selectedText.setTextColor(Color.WHITE);
                balanceText.setTextColor(Color.WHITE);
                chainText.setTextColor(Color.WHITE);
            } else {
                selectedImage.setVisibility(View.GONE);
                if (getItemCount() > 1) {
                    holder.getView(R.id.layout).setBackgroundResource(R.drawable.my_account_balanceses_normal_more);
                } else {
                    holder.getView(R.id.layout).setBackgroundResource(R.drawable.my_account_balanceses_normal);
                }
                shard_tv.setTextColor(ctx.getResources().getColor(R.color.color_button_blue));
                chainText1.setTextColor(ctx.getResources().getColor(R.color.color_button_blue));
                selectedText.setTextColor(ctx.getResources().getColor(R.color.colorGray));
                balanceText.setTextColor(ctx.getResources().getColor(R.color.color_button_blue));
                chainText.setTextColor(ctx.getResources().getColor(R.color.color_button_blue));
            }
        }

        /**
         * False while no selection has been set, so the first tap is never treated as a repeat.
         */
        public boolean isSelected(BigInteger chain, BigInteger shard) {
            return selectedChain != null && selectedShard != null &&
                    selectedChain.equals(chain) && selectedShard.equals(shard);
        }

        /**
         * Finds the previously selected and the newly selected positions in one pass, then rebinds
         * only those rows. If either one is not in the list, that row is not notified. When both
         * are the same position, it is simply notified twice.
         */
        public final void selectShardChain(BigInteger chain, BigInteger shard) {
            int itemCount = getItemCount();
            int oldPosition = -1;
            int newPosition = -1;
            for (int i = 0; i < itemCount; i++) {
                QWBalance balance = getItem(i);
                if (balance == null) {
                    continue;
                }
                BigInteger shard2 = HexUtils.toBigInteger(balance.getQWShard().getShard());
                BigInteger chain2 = HexUtils.toBigInteger(balance.getChain().getChain());
                if (selectedChain != null && selectedShard != null &&
                        selectedChain.equals(chain2) && selectedShard.equals(shard2)) {
                    oldPosition = i;
                }
                if (chain2.equals(chain) && shard2.equals(shard)) {
                    newPosition = i;
                }
            }
            selectedChain = chain;
            selectedShard = shard;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            if (newPosition != -1) {
                notifyItemChanged(newPosition);
            }
        }

        /**
         * Replaces the contents of the adapter's own backing list in place, then redraws
         * everything. A full refresh is needed because the item count changes the width and style
         * of every card.
         */
        public final void setBalancesList(BigInteger selectedShard, BigInteger selectedChain, List<QWBalance> list) {
            List<QWBalance> items = getData();
            items.clear();
            items.addAll(list);
            this.selectedShard = selectedShard;
            this.selectedChain = selectedChain;
            notifyDataSetChanged();
        }
    }
}
