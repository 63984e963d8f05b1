/*
 * Shows one coin or token of a wallet: its balance with a fiat value, token details, a paged list
 * of its transactions, and buttons to receive, transfer and, for TRX, freeze. initData renders the
 * launch extras first; onCreate then chooses which view-model streams to observe by token kind,
 * and the default wallet loaded by the view model drives a cached display followed by a network
 * refresh. The eth, trx and btc coins use whole-account refreshes; type 2 and 4 tokens, and type 3
 * tokens with a native-token address, fetch token transactions; every other token fetches only its
 * balance. Load-more paging starts from the static AppConfig.nextPage cursor, which onWalletLoaded
 * restores from stored preferences.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.ForeignCollection;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityInjector;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.AccountLoader;
import unnamed.AccountItem;
import unnamed.AddressValidator;
import unnamed.AnalyticsTracker;
import unnamed.GlideRequest;
import unnamed.ChannelUtils;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FeeCalculator;
import unnamed.GlideApp;
import unnamed.NetworkUtils;
import unnamed.PrefStore;
import unnamed.TokenTransactionLoader;
import unnamed.ToastUtils;
import unnamed.TransactionPage;

public class OtherTokenDetailActivity extends BaseActivity {

    /**
     * Bound in initData. It is written by showTokenBalance and refreshBalances, and read back by
     * updateFiatText as the amount to convert to fiat.
     */
    public TextView balanceText;

    public TextView fiatText;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts as the wallet from the launch intent, then onWalletLoaded replaces it with the view
     * model's default wallet.
     */
    public QWWallet wallet;

    /**
     * Starts as the launch token; showTokenBalance replaces it with the token of each balance
     * result.
     */
    public QWToken token;

    public TransactionViewModel viewModel;

    /**
     * Upper bound in pixels for the pager height. It is computed in initData only for tokens that
     * show a transaction list, so it stays 0 for the others.
     */
    public int maxListHeight;

    public SmartRefreshLayout smartRefreshLayout;

    /**
     * emptyView and viewPager are looked up only in initData's list branch; updateListHeight
     * switches between them.
     */
    public View emptyView;

    public ViewPager viewPager;

    @Inject
    public TransactionModelFactory viewModelFactory;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_token_detail;
    }

    @Override
    public int getTitleRes() {
        return R.string.account_transaction;
    }

    /**
     * Launches without a "key_balance" extra, so initData shows a zero balance until a refresh
     * arrives.
     */
    public static void start(Activity activity, QWWallet wallet, QWToken token) {
        Intent i = new Intent(activity, OtherTokenDetailActivity.class);
        i.putExtra("key_wallet", wallet);
        i.putExtra("key_token", token);
        activity.startActivity(i);
    }

    /**
     * Also passes the item's balance, so the first screen shows that stored amount instead of
     * zero.
     */
    public static void startWithBalance(Activity activity, QWWallet wallet, AccountItem accountItem) {
        Intent i = new Intent(activity, OtherTokenDetailActivity.class);
        i.putExtra("key_wallet", wallet);
        i.putExtra("key_token", accountItem.getToken());
        i.putExtra("key_balance", accountItem.getBalance());
        activity.startActivity(i);
    }

    /**
     * init variables
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        viewModel.defaultWallet().observe(this, this::onWalletLoaded);
        // token must already be set here. In this class it is assigned only in initData and
        // showTokenBalance. The observers chosen below must match the fetches that onWalletLoaded
        // and refreshData trigger for the same token kind.
        if (!"eth".equals(token.getSymbol()) && !"trx".equals(token.getSymbol()) && !"btc".equals(token.getSymbol())) {
            if ((token.getType() == 3 && AddressValidator.isNativeTokenAddress(token.getAddress())) ||
                    token.getType() == 2 ||
                    token.getType() == 4) {
                // Token-transaction kinds. Each result reloads the account and its balances in
                // onAccountLoaded.
                viewModel.tokenTransactions().observe(this, this::onAccountLoaded);
                viewModel.refreshDone().observe(this, isDone -> stopRefreshing());
            } else {
                // Balance-only kind: no transaction list is fetched, and the balance item replaces
                // the displayed amount.
                viewModel.tokenBalance().observe(this, this::showTokenBalance);
                viewModel.tokenBalanceDone().observe(this, isDone -> stopRefreshingOnBalanceDone());
            }
        } else {
            // Native coins: each refreshed account replaces the wallet's current account in
            // applyAccount.
            viewModel.account().observe(this, this::applyAccount);
            viewModel.refreshDone().observe(this, isDone -> stopRefreshing());
        }
        // Every price update recomputes the fiat text from the balance already shown.
        viewModel.price().observe(this, eventBox -> updateFiatText());
        // A new transaction page or a load-more completion both end the footer's loading
        // animation.
        viewModel.transactionPage().observe(this, transactionWrapper -> finishLoadMore());
        viewModel.loadMoreDone().observe(this, transactionPage -> finishLoadMore());
        // Starts the chain: the default wallet arrives through onWalletLoaded, which then shows
        // cached data and asks for fresh data.
        viewModel.findDefaultWallet();

        // Pairs with the unRegister in onDestroy and enables the code 1113 subscriber below.
        RxBus.get().register(this);
    }

    /**
     * For native coins, shows the account's cached balances and transactions first, then refreshes
     * from the network if one is available. Token-transaction kinds load cached rows for this
     * token from the local store before fetching. The balance-only kind takes neither branch, so
     * it is fetched only on pull-to-refresh.
     */
    public final void onWalletLoaded(QWWallet wallet) {
        this.wallet = wallet;
        if ("btc".equals(token.getSymbol()) || "eth".equals(token.getSymbol()) || "trx".equals(token.getSymbol())) {
            AppConfig.nextPage = AppPrefs.getStoredShare(getApplicationContext(), this.wallet.getCurrentAddress());

            reloadAll();

            // Copies the account's transaction collection into a plain list for the view model.
            viewModel.setTransactions(new ArrayList<>(wallet.getCurrentAccount().getTransactions()));

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                viewModel.refreshAccount(this.wallet);  // 刷新
                viewModel.fetchPrice(token.getSymbol());
            }
        } else if (token.getType() == 3 && AddressValidator.isNativeTokenAddress(token.getAddress()) || token.getType() == 2 || token.getType() == 4) {
            AppConfig.nextPage = AppPrefs.getStoredShare(getApplicationContext(), this.wallet.getCurrentAddress() + token.getAddress());
            TokenTransactionLoader tokenTxDao = new TokenTransactionLoader(getApplicationContext());
            // Stored token rows are keyed by account and token address and converted into
            // QWTransaction so they fit the shared list.
            List<QWTransaction> list = toTransactions(tokenTxDao.findTransactions(getApplicationContext(), wallet.getCurrentAccount(), token.getAddress()));
            // Sizes the pager from cached rows before any network result, showing the empty view
            // when none match.
            updateListHeight(list);
            viewModel.setTransactions(list);
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                // The third argument is 0 for type 3 and 1 for types 2 and 4. refreshData uses the
                // same mapping.
                if (token.getType() == 3) {
                    viewModel.fetchTokenTransactions(this.wallet.getCurrentAccount(), token, 0);
                } else if (token.getType() == 2 || token.getType() == 4) {
                    viewModel.fetchTokenTransactions(this.wallet.getCurrentAccount(), token, 1);
                }
                viewModel.fetchPrice(token.getSymbol());
            }
        }
    }

    /**
     * Result of refreshAccount for native coins. Swaps in the refreshed account, redraws the
     * balance and list size, then announces the address change on EventBus.
     */
    public final void applyAccount(QWAccount account) {
        wallet.setCurrentAccount(account);
        reloadAll();
        swipeRefreshLayout.setRefreshing(false);
        viewModel.setTransactions(new ArrayList<>(wallet.getCurrentAccount().getTransactions()));
        postChangeWalletEvent();
    }

    /**
     * finish Pull to refresh 停止刷新
     */
    public final void stopRefreshing() {
        // Called for every refreshDone value; the value is ignored and the spinner is simply
        // stopped.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 停止刷新
     */
    public final void stopRefreshingOnBalanceDone() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 展示 balance
     * @param accountItem
     */
    public final void showTokenBalance(AccountItem accountItem) {
        token = accountItem.getToken();
        QWBalance balance = accountItem.getBalance();

        String preferredCurrency = PrefStore.getCurrency(getApplicationContext());
        String currencySymbol = ChannelUtils.getCurrencySymbol(preferredCurrency);
        if (balance != null) {
            // The token's unit sets the number of decimals in the formatted amount, and that text
            // is also the input for the fiat conversion.
            String _balanceText = FeeCalculator.formatTokenBalance(balance.getBalance(), token.getTokenUnit());
            balanceText.setText(_balanceText);
            String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), token.getSymbol(), _balanceText);
            fiatText.setText(currentCurrency);
        } else {
            balanceText.setText("0");
            String currentCurrency = "≈ " + currencySymbol+"0";
            fiatText.setText(currentCurrency);
        }
        swipeRefreshLayout.setRefreshing(false);
        // Sends code 1112 with an empty payload on RxBus once the new balance is on screen.
        postRefreshEvent();
    }

    /**
     * 转换交易 List
     * @param list
     * @return
     */
    public final List<QWTransaction> toTransactions(List<QWTokenTransaction> list) {
        List<QWTransaction> list2 = new ArrayList<>();
        for (QWTokenTransaction t : list) {
            list2.add(t.parseTransactionList());
        }
        return list2;
    }

    public final void postRefreshEvent() {
        RxBus.get().send(1112, "");
    }

    public final void postChangeWalletEvent() {
        // Carries the current address so EventBus subscribers can tell which wallet changed.
        ChangeWalletEvent changeWalletEvent = new ChangeWalletEvent(wallet.getCurrentAddress());
        EventBus.getDefault().post(changeWalletEvent);
    }

    /**
     * on Account 加载成功
     * @param qwTransactions
     */
    public final void onAccountLoaded(List<QWTransaction> qwTransactions) {
        QWAccount account = new AccountLoader(getApplication()).findByAddress(wallet.getCurrentAddress());

        this.wallet.setCurrentAccount(account);
        updateListHeight(qwTransactions);
        viewModel.setTransactions(qwTransactions);
        refreshBalances();  // 更新 balance
        swipeRefreshLayout.setRefreshing(false);
        postChangeWalletEvent();
    }

    /**
     * Refresh the balance list. 	刷新 balance list
     */
    public final void refreshBalances() {
        Collection<QWBalance> balanceList = wallet.getCurrentAccount().getBalances();
        if (balanceList == null || balanceList.isEmpty()) {
            return;
        }
        for (QWBalance balance : balanceList) {
            if (wallet.getCurrentAccount().isEth() && "eth".equals(token.getSymbol()) &&
                    (balance.getQWToken() != null) && "eth".equals(balance.getQWToken().getSymbol())) {
                String balanceText = FeeCalculator.formatEthBalance(balance.getBalance());
                this.balanceText.setText(balanceText);
                String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), "eth", balanceText);
                this.fiatText.setText(currentCurrency);
            } else if (wallet.getCurrentAccount().isTRX() && "trx".equals(token.getSymbol()) &&
                    (balance.getQWToken() != null) && "trx".equals(balance.getQWToken().getSymbol())) {
                String _balanceText = FeeCalculator.formatTrxBalance(balance.getBalance());
                this.balanceText.setText(_balanceText);
                String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), "trx", _balanceText);
                this.fiatText.setText(currentCurrency);
            } else if (wallet.getCurrentAccount().isAllBTC() &&
                    (balance.getQWToken() != null) && "btc".equals(balance.getQWToken().getSymbol())) {
                // Unlike the eth and trx branches, this one does not check that the screen's token
                // is btc; any BTC-type account's btc balance matches.
                String _balanceText = FeeCalculator.formatBtcBalance(balance.getBalance());
                this.balanceText.setText(_balanceText);
                String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), "btc", _balanceText);
                this.fiatText.setText(currentCurrency);
            } else if (this.token != null && (balance.getQWToken() != null)
                    && TextUtils.equals(this.token.getSymbol(), balance.getQWToken().getSymbol())
            ) {
                String _balanceText = FeeCalculator.formatTokenBalance(balance.getBalance(), this.token.getTokenUnit()); // token 小数位数
                this.balanceText.setText(_balanceText);
                String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), this.token.getSymbol(), _balanceText);
                this.fiatText.setText(currentCurrency);
            }
        }
    }

    /**
     * Reload transactions list of the current account.
     */
    public final void reloadTransactions() {
        if (wallet == null)
            return;
        ForeignCollection<QWTransaction> transactions = this.wallet.getCurrentAccount().getTransactions();
        ArrayList<QWTransaction> list = new ArrayList<>(transactions);
        updateListHeight(list);
    }

    /**
     * Counts only transactions whose token symbol equals this screen's token. Example: 3 matching
     * rows give dp2px(60) × 3, which is 360 px at density 2 and is then capped at maxListHeight.
     * Zero matches hide the pager and show the empty view. Returns early while wallet is still
     * null.
     */
    public final void updateListHeight(List<QWTransaction> transactions) {
        if (wallet == null)
            return;
        int len = 0;
        if (transactions != null && !transactions.isEmpty()) {
            for (QWTransaction t : transactions) {
                QWToken token = t.getToken();
                if (TextUtils.equals(this.token.getSymbol(), token.getSymbol()))
                    len++;
            }
        }
        // No transaction
        if (len < 1) {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // compute the list height
            int height = (int) (DensityUtils.dp2px(60f) * len);
            // Keeps the list from growing past the space left under the header.
            int min = Math.min(height, maxListHeight);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = min;
            viewPager.setLayoutParams(layoutParams);
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载
     */
    public final void reloadAll() {
        // Balances come first, then the pager size; neither step starts a network call.
        refreshBalances();
        reloadTransactions();
    }

    /**
     * activity 返回 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2012 is the request code from openFreezeTrx. A successful freeze changes the TRX
        // account, so the account is refreshed and no refresh event is sent. Every other result,
        // including the transfer screen's code 0, posts the 1112 refresh event.
        if (requestCode == 2012 && resultCode == Activity.RESULT_OK) {
            swipeRefreshLayout.setRefreshing(true);
            viewModel.refreshAccount(wallet);
            return;
        }
        postRefreshEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the RxBus would keep delivering code 1113 events to a destroyed activity.
        RxBus.get().unRegister(this);    // 取消 订阅
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.account_transaction);
        findViewById(R.id.copy_button).setOnClickListener(v -> showReceiveAddress());

        findViewById(R.id.transaction_button).setOnClickListener(v -> openTransfer());

        wallet = getIntent().getParcelableExtra("key_wallet");

        token = getIntent().getParcelableExtra("key_token");

        String title = token.getSymbol().toUpperCase();

        // For the three native coins the title stays the generic transaction title.
        if (!"btc".equals(token.getSymbol()) && !"eth".equals(token.getSymbol()) && !"trx".equals(token.getSymbol())) {
            topBar.getTitleView().setText(title);
            setPageName(title);
        }

        TextView accountAddressText = findViewById(R.id.account_address);
        // For BTC the tip is hidden and the address is made invisible, which keeps its space, with
        // margins reset to 12dp on top and 0 below.
        if ("btc".equals(token.getSymbol())) {
            findViewById(R.id.btc_tip).setVisibility(View.GONE);
            accountAddressText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) accountAddressText.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = (int) DensityUtils.dp2px(12f);
            accountAddressText.setLayoutParams(layoutParams);
        }

        //  trx native token
        if ("trx".equals(token.getSymbol())) {
            View freezeButton = findViewById(R.id.freeze_button);
            freezeButton.setVisibility(View.VISIBLE);
            freezeButton.setOnClickListener(v -> openFreezeTrx());
            ((TextView) findViewById(R.id.btc_tip)).setText(R.string.other_chain_not_for_all_platform);
        } else if (AddressValidator.isNativeTokenAddress(token.getAddress())) {
            ((TextView) findViewById(R.id.btc_tip)).setText(R.string.other_chain_not_for_all_platform);
        } else if (AddressValidator.isTrc20Address(token.getAddress())) { // trc 20 token
            findViewById(R.id.trc20_tip).setVisibility(View.VISIBLE);
        }

        // Loaded as a bitmap through Glide only when an icon path exists; otherwise the layout's
        // default image stays.
        if (!TextUtils.isEmpty(token.getIconPath())) {
            ImageView tokenIcon = findViewById(R.id.icon);
            GlideRequest<Bitmap> request = GlideApp.with(this).asBitmap();
            request.load(token.getIconPath());
            request.into(tokenIcon);
        }

        ((TextView) findViewById(R.id.symbol)).setText(title);

        balanceText = findViewById(R.id.balance);
        fiatText = findViewById(R.id.balance_fiat);

        // Present only when launched through startWithBalance; otherwise a "0" amount is shown
        // with the fiat value of "0".
        QWBalance balance = getIntent().getParcelableExtra("key_balance");
        if (balance != null) {
            String _balanceText = FeeCalculator.formatTokenBalance(balance.getBalance(), token.getTokenUnit());
            balanceText.setText(_balanceText);
            String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), token.getSymbol(), _balanceText);
            fiatText.setText(currentCurrency);
        } else {
            balanceText.setText("0");
            String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), token.getSymbol(), "0");
            fiatText.setText(currentCurrency);
        }
        TextView tokenUrlText = findViewById(R.id.token_url);
        TextView tokenDescText = findViewById(R.id.token_desc);
        if (TextUtils.isEmpty(token.getUrl())) {
            tokenUrlText.setTextColor(getResources().getColor(R.color.textColorDefaultLight));
            tokenUrlText.setText(R.string.not_specified);
            // A mask of 0 turns off auto-linking, so the placeholder text is not treated as a
            // link.
            tokenUrlText.setAutoLinkMask(0);
        } else {
            tokenUrlText.setText(token.getUrl());
        }
        accountAddressText.setText(token.getAddress());
        if (ChannelUtils.isChinese(this)) {
            tokenDescText.setText(token.getDescriptionCn());
        } else {
            tokenDescText.setText(token.getDescriptionEn());
        }
        // When the description for the current language is empty, it is hidden together with its
        // heading.
        if (TextUtils.isEmpty(tokenDescText.getText())) {
            findViewById(R.id.token_title).setVisibility(View.GONE);
            tokenDescText.setVisibility(View.GONE);
        }

        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        // These are the kinds whose transactions appear in the pager; any other token keeps
        // viewPager, emptyView and smartRefreshLayout null and maxListHeight at 0.
        if ("eth".equals(token.getSymbol()) || token.getType() == 2
                || "btc".equals(token.getSymbol()) || token.getType() == 4
                || "trx".equals(token.getSymbol())
                || AddressValidator.isNativeTokenAddress(token.getAddress()))
        {
            emptyView = findViewById(R.id.empty_view);
            viewPager = findViewById(R.id.pager);
            viewPager.setOffscreenPageLimit(1);
            String[] titles = getResources().getStringArray(R.array.pay_and_receive);
            // eth and trx use the adapter without a token; every other listed kind passes its
            // token to the adapter.
            if ("eth".equals(token.getSymbol()) || "trx".equals(token.getSymbol())) {
                TransactionPagerAdapter pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), titles);
                viewPager.setAdapter(pagerAdapter);
            } else {
                TransactionPagerAdapter pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), titles, token);
                viewPager.setAdapter(pagerAdapter);
            }
            SlidingTabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setEndHasMargin(false);
            tabLayout.setViewPager(viewPager, titles);
            tabLayout.setCurrentTab(0);

            // Screen height minus the status bar, the title bar and two 70dp blocks; this is the
            // largest height updateListHeight will give the pager.
            maxListHeight =
                    (int) (getResources().getDisplayMetrics().heightPixels - getStatusBarHeight() - getResources().getDimension(R.dimen.base_title_height) - DensityUtils.dp2px(70f) - DensityUtils.dp2px(70f));
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);

            smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
            // Pull-down refresh belongs to swipeRefreshLayout, so this layout only handles loading
            // more at the bottom.
            smartRefreshLayout.setEnableRefresh(false);
            smartRefreshLayout.setEnableAutoLoadMore(true);
            smartRefreshLayout.setEnableOverScrollBounce(true);
            smartRefreshLayout.setFooterHeight(30f);
            // Load-more pages onward from the shared AppConfig.nextPage.
            smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> fetchTransactions());
        }
    }

    public final void finishLoadMore() {
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * Picks main-chain or token paging from the account kind and the token, always starting at
     * AppConfig.nextPage. An account that matches none of the four kinds starts no request, and
     * the footer keeps loading.
     */
    public final void fetchTransactions() {
        if (this.wallet.getCurrentAccount().isQKC()) {
            if (token == null || !token.isNative()) {
                // 拉取 main 链的交易
                viewModel.loadMoreTransactions(this.wallet.getCurrentAccount(), AppConfig.nextPage);
            } else {
                viewModel.loadMoreTokenTransactions(this.wallet.getCurrentAccount(), token, AppConfig.nextPage);
            }
        } else if (this.wallet.getCurrentAccount().isEth()) {
            if (token == null || "eth".equals(token.getSymbol())) {
                // 拉取 main 链的交易
                viewModel.loadMoreTransactions(this.wallet.getCurrentAccount(), AppConfig.nextPage);
            } else {
                viewModel.loadMoreTokenTransactions(this.wallet.getCurrentAccount(), token, AppConfig.nextPage);    // 拉取 ERC20 代币 的交易记录
            }
        } else if (this.wallet.getCurrentAccount().isTRX()) {
            // TRX goes to main-chain paging for the trx coin and for tokens without a native-token
            // address; only native-address tokens use token paging.
            if (token == null || "trx".equals(token.getSymbol()) || !AddressValidator.isNativeTokenAddress(token.getAddress())) {
                // 拉取 main 链的交易
                viewModel.loadMoreTransactions(this.wallet.getCurrentAccount(), AppConfig.nextPage);
            } else {
                viewModel.loadMoreTokenTransactions(this.wallet.getCurrentAccount(), token, AppConfig.nextPage);    // 拉取 TRX 20 代币 的交易记录
            }
        } else if (this.wallet.getCurrentAccount().isAllBTC()) {
            if (token == null || "btc".equals(token.getSymbol())) {
                // 拉取 main 链的交易
                viewModel.loadMoreTransactions(this.wallet.getCurrentAccount(), AppConfig.nextPage);
            } else {
                viewModel.loadMoreTokenTransactions(this.wallet.getCurrentAccount(), token, AppConfig.nextPage);
            }
        }
    }

    /**
     * Native coins open the plain address screen for the wallet. Tokens also pass their contract
     * address and chain id. A receive event is tracked in every case once wallet is set.
     */
    public final void showReceiveAddress() {
        if (wallet == null) {
            return;
        }
        if ("eth".equals(token.getSymbol())) {
            WalletBitmapAddressActivity.start(this, wallet);
            AnalyticsTracker.trackReceiveSymbol(getApplicationContext(), "eth");
        } else if ("trx".equals(token.getSymbol())) {
            WalletBitmapAddressActivity.start(this, wallet);
            AnalyticsTracker.trackReceiveSymbol(getApplicationContext(), "trx");
        } else if ("btc".equals(token.getSymbol())) {
            WalletBitmapAddressActivity.start(this, wallet);
            AnalyticsTracker.trackReceiveSymbol(getApplicationContext(), "btc");
        } else {
            WalletBitmapAddressActivity.startWithToken(this, wallet, token.getAddress(), token.getChainId());
            AnalyticsTracker.trackReceiveSymbol(getApplicationContext(), token.getSymbol());
        }
        AnalyticsTracker.trackReceive(getApplicationContext(), token.getSymbol(), wallet.getCurrentAddress());
    }

    /**
     * Offline, it stops the spinner and shows a toast without fetching. Otherwise it uses the same
     * token-kind split as onWalletLoaded, with the third argument 0 for type 3 and 1 for types 2
     * and 4. Any other token falls back to a balance fetch, and the price is fetched every time.
     */
    public final void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.show(getApplicationContext(), R.string.network_unavaialble);
            return;
        }
        if ("btc".equals(token.getSymbol()) || "eth".equals(token.getSymbol()) || "trx".equals(token.getSymbol())) {
            viewModel.refreshAccount(wallet);    // 刷新
        } else if (token.getType() == 3 && AddressValidator.isNativeTokenAddress(token.getAddress())) {
            viewModel.fetchTokenTransactions(this.wallet.getCurrentAccount(), token, 0);
        } else if (token.getType() == 2) {
            viewModel.fetchTokenTransactions(this.wallet.getCurrentAccount(), token, 1);
        } else if (token.getType() == 4) {
            viewModel.fetchTokenTransactions(this.wallet.getCurrentAccount(), token, 1);
        } else {
            viewModel.fetchTokenBalance(wallet.getCurrentAccount(), token);
        }
        viewModel.fetchPrice(token.getSymbol());
    }

    public final void openTransfer() {
        if (wallet == null) {
            return;
        }
        Intent intent = new Intent(OtherTokenDetailActivity.this, TransactionCreateActivity.class);
        intent.putExtra("current_account_address", wallet.getCurrentAddress());
        // Native coins send only the address, so the transfer screen gets no "key_token" extra for
        // them.
        if (!"btc".equals(token.getSymbol()) && !"eth".equals(token.getSymbol()) && !"trx".equals(token.getSymbol())) {
            intent.putExtra("key_token", token);
        }
        // Request code 0 falls into the postRefreshEvent path of onActivityResult.
        startActivityForResult(intent, 0);
        AnalyticsTracker.trackTransfer(getApplicationContext(), token.getSymbol(), wallet.getCurrentAddress());
    }

    /**
     * Expects at least two entries: a transaction id first and a new cost second. Every
     * transaction in the current page with that id gets the cost, and the page is set again so its
     * observers see the change. Returns if the array or the page is null.
     */
    @Subscribe(code = 1113, threadMode = ThreadMode.MAIN)
    public void rxBusEventToken(String[] list) {
        if (list == null) {
            return;
        }
        TransactionPage page = viewModel.transactionPage().getValue();
        if (page == null) {
            return;
        }
        for (QWTransaction transaction : page.getTransactions()) {
            if (transaction.getTxId().equals(list[0])) {
                transaction.setCost(list[1]);
            }
        }
        viewModel.setTransactionPage(page);
    }

    /**
     * Uses the displayed balance text as the amount, so it shows nothing new until a balance has
     * been drawn.
     */
    public final void updateFiatText() {
        CharSequence balanceBTC = balanceText.getText();
        if (TextUtils.isEmpty(balanceBTC)) {
            return;
        }
        String currentCurrency = ChannelUtils.toFiatText(getApplicationContext(), wallet.getCurrentAddress(), token.getSymbol(), balanceBTC.toString());
        fiatText.setText(currentCurrency);
    }

    /**
     * Its result comes back in onActivityResult under request code 2012.
     */
    public final void openFreezeTrx() {
        Intent intent = new Intent(OtherTokenDetailActivity.this, TRXFreezeActivity.class);
        startActivityForResult(intent, 2012);
    }

}
