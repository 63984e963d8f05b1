/*
 * Shows one public-sale token passed in the launching intent, the current account's balance of it,
 * the sale's remaining availability and a tabbed list of the token's transactions. onCreate builds
 * the view model, sends each of its live-data streams to an update method, starts loading and
 * registers with RxBus. initData reads the token from the intent, fills the fixed views and sets
 * up the pager and both refresh layouts. When the wallet arrives, onWalletChanged stores a session
 * key and starts the balance and transaction loads. Pull-to-refresh goes through reloadData and
 * load-more through loadTransactions, while bus event 1113 patches the cost of a listed
 * transaction.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModel;
import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModelFactory;
import com.brilefen.wallet.rx.RxBus;
import com.brilefen.wallet.rx.Subscribe;
import com.brilefen.wallet.rx.ThreadMode;
import com.brilefen.wallet.view.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.GlideRequest;
import unnamed.TokenWrapper;
import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.TransactionPage;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ActivityInjector;
import unnamed.GlideApp;

public class PublicSaleDetailActivity extends BaseActivity {

    /**
     * Created in onCreate from viewModelFactory and used by every load and update path.
     */
    public PublicSaleDetailViewModel viewModel;
    /**
     * Nothing in this class assigns it; onCreate reads it right after ActivityInjector.inject
     * runs.
     */
    public PublicSaleDetailViewModelFactory viewModelFactory;
    /**
     * Used only for load-more: initData turns its pull refresh off, leaving pull-to-refresh to
     * refreshLayout.
     */
    public SmartRefreshLayout smartRefreshLayout;

    /**
     * Spinner for pull-to-refresh; every path that finishes or aborts a load sets it back to
     * false.
     */
    public SwipeRefreshLayout refreshLayout;

    public TextView balanceText;
    public TextView availabilityText;

    public View emptyView;

    public ViewPager viewPager;

    /**
     * Stays null until the view model's wallet live data first fires; openCreateTransaction,
     * reloadData and the bus handler do nothing while it is null.
     */
    public QWWallet wallet;
    public QWPublicScale publicScale;
    /**
     * Pixel cap for the pager height, e.g. a 2000px screen, 60px status bar, 150px title bar and
     * 70dp = 210px gives 2000 - 60 - 150 - 420 = 1370.
     */
    public int maxListHeight;

    public String buyRate;
    public String tokenSymbol;
    public String tokenAddress;

    /**
     * The token travels as a Parcelable under "key_token", the same key initData reads it back
     * with.
     */
    public static void start(Activity activity, QWPublicScale token) {
        Intent intent = new Intent(activity, PublicSaleDetailActivity.class);
        intent.putExtra("key_token", token);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.acitvity_public_sale_detail;
    }

    @Override
    public int getTitleRes() {
        return R.string.public_sale_detail_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes first because the view model below is built from viewModelFactory.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PublicSaleDetailViewModel.class);
        viewModel.getWalletLiveData().observe(this, this::onWalletChanged);
        viewModel.getBalanceLiveData().observe(this, this::updateBalance);
        viewModel.getTransactionsLiveData().observe(this, this::updateTransactionList);
        viewModel.getBalancesLiveData().observe(this, this::updateBalances);
        // Both a new page and a loading-state change only close the load-more footer.
        viewModel.getPageLiveData().observe(this, it -> finishRefreshing());
        viewModel.getLoadingState().observe(this, it -> finishRefreshing());
        viewModel.load();
        // Registers the @Subscribe handlers with the bus; onDestroy removes them again.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this activity after it is destroyed.
        RxBus.get().unRegister(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.ll_buy).setOnClickListener(v -> openCreateTransaction());

        publicScale = (QWPublicScale) getIntent().getParcelableExtra("key_token");

        TextView startTimeText = findViewById(R.id.tv_start_time);
        String startTime = AddressFormatter.formatDate(publicScale.getStartTime(), "MM/dd/yyyy HH:mm:ss");
        startTimeText.setText(startTime);

        TextView endTimeText = findViewById(R.id.tv_end_time);
        String endTime = AddressFormatter.formatDate(publicScale.getEndTime(), "MM/dd/yyyy HH:mm:ss");
        endTimeText.setText(endTime);

        tokenSymbol = publicScale.getToken().getSymbol();
        buyRate = publicScale.getBuyRate();
        String scale = buyRate;
        QWToken token = publicScale.getToken();
        String symbol = token.getSymbol();
        TextView scaleText = findViewById(R.id.tv_scale);
        // Token type 2 uses a different rate string; both formats take the rate first and the
        // upper-case symbol second.
        if (publicScale.getToken().getType() == 2) {
            scaleText.setText(String.format(getString(R.string.token_list_buy_rate_3), scale, symbol.toUpperCase()));
        } else {
            scaleText.setText(String.format(getString(R.string.token_list_buy_rate), scale, symbol.toUpperCase()));
        }
        String tokenName = token.getSymbol().toUpperCase();
        this.topBar.getTitleView().setText(tokenName);
        setPageName(tokenName);
        String iconPath = token.getIconPath();

        ImageView icon = findViewById(R.id.iv_token_icon);
        // Glide loads the icon URL as a bitmap straight into the image view.
        GlideRequest<Bitmap> request = GlideApp.with(icon).asBitmap();
        request.load(iconPath);
        request.into(icon);

        TextView chartEndTime = findViewById(R.id.tv_chart_end_time);
        chartEndTime.setText(tokenName);

        TextView descriptionText = findViewById(R.id.tv_token_detail_desc);
        // Picks the Chinese or English description from the token by the channel's language.
        if (ChannelUtils.isChinese(this)) {
            descriptionText.setText(token.getDescriptionCn());
        } else {
            descriptionText.setText(token.getDescriptionEn());
        }

        TextView linkText = findViewById(R.id.tv_token_detail_link);
        linkText.setText(token.getUrl());

        this.tokenAddress = token.getAddress();
        TextView contractAddressText = findViewById(R.id.tv_contract_address);
        contractAddressText.setText(tokenAddress);

        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this::reloadData);

        balanceText = findViewById(R.id.tv_balance);
        availabilityText = findViewById(R.id.tv_availability);
        String formattedAvailability = AddressFormatter.formatAmount(publicScale.getAvailability()) + " " + symbol.toUpperCase();
        availabilityText.setText(formattedAvailability);

        emptyView = findViewById(R.id.layout_empty);

        viewPager = findViewById(R.id.view_pager);
        // Keeps one tab page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        String[] titles = getResources().getStringArray(R.array.token_detail_transcation_tabs);
        // Every tab fragment is built from its position and the token's contract address.
        PublicTokenTransactionPagerAdapter pagerAdapter = new PublicTokenTransactionPagerAdapter(getSupportFragmentManager(), titles, tokenAddress);
        viewPager.setAdapter(pagerAdapter);
        SlidingTabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setEndHasMargin(false);
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setCurrentTab(0);

        // max list height =
        // screen height - status bar height - title bar height - two 70dp sections
        maxListHeight = (int) (getResources().getDisplayMetrics().heightPixels - getStatusBarHeight() - getResources().getDimension(R.dimen.titlebar_height) - DensityUtils.dpToPx(70.0F) - DensityUtils.dpToPx(70.0F));
        // The load-more footer is 30 high and loading starts automatically near the list end; each
        // load-more calls loadTransactions.
        smartRefreshLayout = findViewById(R.id.refresh_layout);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setEnableOverScrollBounce(true);
        smartRefreshLayout.setFooterHeight(30.0F);
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadTransactions());
    }

    /**
     * Fetches more transactions with the session key that onWalletChanged read from prefs for this
     * token address.
     */
    public final void loadTransactions() {
        viewModel.fetchTransactions(tokenAddress, AppConfig.sessionKey);
    }

    // Updates the cost of the matching transaction in the current page
    @Subscribe(code = 1113, threadMode = ThreadMode.MAIN)
    public void rxBusEventToken(String[] messages) {
        // The payload holds a transaction id at index 0 and its new cost at index 1.
        if (messages == null) {
            return;
        }

        // Events are dropped until a wallet is loaded and its current account has a transaction
        // list.
        if (wallet == null || wallet.getCurrentAccount().getTransactions() == null) {
            return;
        }

        TransactionPage page = viewModel.getPageLiveData().getValue();
        if (page == null) {
            return;
        }

        // Every item with a matching id gets the cost, so duplicate ids are all updated.
        for (QWPublicTokenTransaction t : page.getItems()) {
            if (t.getTxId().equals(messages[0])) {
                t.setCost(messages[1]);
            }
        }
        // Posting the same page back makes the page observers fire, which also closes the
        // load-more footer.
        viewModel.setTransactionPage(page);
    }


    /**
     * Shows the refresh spinner, then stores the saved session key globally before the transaction
     * refresh that uses it; this path passes true where reloadData passes false.
     */
    public final void onWalletChanged(QWWallet wallet) {
        this.wallet = wallet;
        refreshLayout.setRefreshing(true);
        AppConfig.sessionKey = AppPrefs.getStoredShare(this.getApplicationContext(), tokenAddress);
        viewModel.subscribeBalance(this.wallet.getCurrentAccount(), publicScale.getToken());
        viewModel.refreshTransactions(tokenAddress, true);
    }

    /**
     * Closes the load-more footer; both the page and the loading-state observers call this.
     */
    public final void finishRefreshing() {
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * Does nothing until a wallet is loaded; otherwise it opens the purchase screen with the token
     * address, buy rate and symbol, then logs an analytics event.
     */
    public final void openCreateTransaction() {
        if (wallet == null) {
            return;
        }
        final Intent intent = new Intent(this, PublicSaleTransactionCreateActivity.class);
        intent.putExtra("wallet_address", tokenAddress);
        intent.putExtra("key_token_scale", buyRate);
        intent.putExtra("key_token_symbol", tokenSymbol);
        startActivity(intent);
        AnalyticsTracker.trackOpenTransaction(getApplicationContext(), tokenSymbol, tokenAddress);
    }

    /**
     * Each early return stops the spinner itself, since no load will run to stop it.
     */
    public final void reloadData() {
        if (wallet == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (!NetworkUtils.isConnected(getApplicationContext())) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(getApplicationContext(), R.string.network_error);
            return;
        }

        // A one-off balance load, unlike the subscription that onWalletChanged starts.
        viewModel.loadBalance(wallet.getCurrentAccount(), publicScale.getToken());
        viewModel.refreshTransactions(tokenAddress, false);
    }

    /**
     * A missing balance shows as zero, e.g. "0 ABC" for symbol "abc".
     */
    public final void updateBalance(TokenWrapper tokenWrapper) {
        QWBalance balance = tokenWrapper.getBalance();
        if (balance != null) {
            String balanceString = AddressFormatter.formatAmount(balance.getBalance()) + " " + tokenWrapper.getToken().getSymbol().toUpperCase();
            balanceText.setText(balanceString);
        } else {
            String balanceString = "0 " + tokenWrapper.getToken().getSymbol().toUpperCase();
            balanceText.setText(balanceString);
        }
    }

    public final void updateTransactionList(List<QWPublicTokenTransaction> transactionList) {
        if (transactionList != null && !transactionList.isEmpty()) {
            // Height is 56dp per row, capped at maxListHeight: at 3px per dp, 4 rows give 672px
            // and 10 rows give 1680px, capped to 1370px.
            int listViewHeight = (int) (transactionList.size() * DensityUtils.dpToPx(56.0F));
            int relayoutHeight = Math.min(listViewHeight, this.maxListHeight);
            // Layout params are only reset when the measured height differs, which avoids a
            // needless layout pass.
            if (viewPager.getMeasuredHeight() != relayoutHeight) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = relayoutHeight;
                viewPager.setLayoutParams(params);
            }

            // A non-empty list shows the pager and hides the empty view; a null or empty list does
            // the reverse.
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        TransactionPage page = new TransactionPage();
        page.setItems(transactionList);
        // More pages are assumed only when exactly 10 items came back: 10 gives true, 7 or null
        // gives false.
        page.setHasMore(transactionList != null && transactionList.size() == 10);
        // Storing the page lets the 1113 bus handler find and patch its items later.
        viewModel.setTransactionPage(page);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Needs exactly two entries: index 0 goes to the balance text and index 1 to the availability
     * text. A null entry leaves its text as it was, and any other length only stops the spinner.
     */
    public final void updateBalances(QWBalance[] balances) {
        if (balances.length == 2) {
            QWBalance availabilityBalance = balances[0];
            if (availabilityBalance != null) {
                String formattedBalance = AddressFormatter.formatAmount(availabilityBalance.getBalance());
                QWToken token = publicScale.getToken();
                String balance = token != null ?
                        formattedBalance + " " + token.getSymbol().toUpperCase()
                        : formattedBalance;
                balanceText.setText(balance);
            }
            QWBalance balance = balances[1];
            if (balance != null) {
                String formattedBalance = AddressFormatter.formatAmount(balance.getBalance());
                QWToken token = publicScale.getToken();
                String balanceString = token != null ?
                        formattedBalance + " " + token.getSymbol().toUpperCase()
                        : formattedBalance;
                availabilityText.setText(balanceString);
            }
            // After a two-entry update, bus event 1114 is sent with an empty payload.
            RxBus.get().send(1114, "");
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Makes one transaction-list fragment page per tab title, all for the same address.
     */
    public static class PublicTokenTransactionPagerAdapter extends FragmentStatePagerAdapter {

        public String[] titles;
        public String walletAddress;

        public PublicTokenTransactionPagerAdapter(@NonNull FragmentManager fm, String[] titles, String walletAddress) {
            super(fm);
            this.titles = titles;
            this.walletAddress = walletAddress;
        }

        @Override
        public int getCount() {
            // A null title array gives zero pages.
            return titles != null ? titles.length : 0;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return PublicTokenTransactionFragment.newInstance(position, walletAddress);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
