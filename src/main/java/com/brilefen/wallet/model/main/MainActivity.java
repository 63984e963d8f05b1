/*
 * Builds the main screen around the view model's current wallet. initData wires the views and tabs
 * and asks the view model to load the wallet, and onWalletLoaded fills the header and asset list
 * each time that LiveData emits. A null wallet, an empty key or any view-model error sends the
 * user to HomeActivity and ends this screen. Tabs switch by hiding and showing fragments that are
 * created once and kept in fields. Results from the wallet manager and add-token screens, a new
 * intent with key_result, and ChangeWalletEvent all lead to the wallet being loaded again.
 */
package com.brilefen.wallet.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.brilefen.wallet.model.market.MarketFragment;
import com.brilefen.wallet.model.transaction.OtherTokenDetailActivity;
import com.brilefen.wallet.model.transaction.TransactionDetailActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.model.wealth.WealthStoreFragment;
import com.brilefen.wallet.rx.ChangeWalletEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.wallet.CaptureSignActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import unnamed.AccountItem;
import unnamed.ActivityInjector;
import unnamed.AddressFormatter;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.LocalWalletStore;
import unnamed.TokenWrapper;
import unnamed.WalletItemFactory;

/**
 * The main screen: the current wallet's assets, and the DApp, market, wealth and settings tabs.
 * Without a wallet it hands on to HomeActivity to create or import one.
 */
public class MainActivity extends BaseActivity {
    /**
     * Filled by ActivityInjector.inject in onCreate; initData passes it to ViewModelProvider.
     */
    public MainWalletViewModelFactory viewModelFactory;
    public MainWallerViewModel walletViewModel;
    /**
     * The last loaded wallet that has a key; passed to the manager, add-token, sign and detail
     * screens. It is null until the first load.
     */
    public QWWallet wallet;

    public RadioGroup tabs;
    public View assetsView;
    public TextView walletNameView;
    public TextView walletAddressView;
    public AssetAdapter assetAdapter;

    public Fragment dappFragment;
    public Fragment marketFragment;
    public Fragment wealthFragment;
    public Fragment settingFragment;
    public Fragment coldSignFragment;
    /**
     * The tab fragment now visible, which is hidden on the next switch; null while the assets list
     * shows.
     */
    public Fragment shownFragment;

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are set before the base
        // class does its work.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        AppConfig.appStarted = true;
        assetsView = findViewById(R.id.layout_assets);
        walletNameView = findViewById(R.id.tv_wallet_name);
        walletAddressView = findViewById(R.id.tv_wallet_address);
        walletNameView.setOnClickListener(v -> openWalletManager());
        findViewById(R.id.tv_add_token).setOnClickListener(v -> openAddToken());
        // A cold wallet signs transactions scanned from the online phone.
        View coldSignButton = findViewById(R.id.btn_cold_sign);
        // The sign button is shown only when preferences mark this phone as a cold wallet.
        coldSignButton.setVisibility(AppPrefs.isColdWallet(this) ? View.VISIBLE : View.GONE);
        coldSignButton.setOnClickListener(v -> openColdSign());

        RecyclerView assetList = findViewById(R.id.rv_assets);
        assetList.setLayoutManager(new LinearLayoutManager(this));
        assetAdapter = new AssetAdapter();
        assetAdapter.setOnItemClickListener((adapter, view, position) -> openAsset(assetAdapter.getItem(position)));
        assetList.setAdapter(assetAdapter);

        tabs = findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));

        walletViewModel = new ViewModelProvider(this, viewModelFactory).get(MainWallerViewModel.class);
        // loadWallet can emit twice, first the stored wallet and then the synced one, so the
        // header and list are filled twice.
        walletViewModel.getCurrentWallet().observe(this, this::onWalletLoaded);
        // Any error the view model reports, whatever its kind, sends the user to HomeActivity.
        walletViewModel.getError().observe(this, error -> openHome());
        walletViewModel.loadWallet();
        // Registration is needed for onChangeWalletEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from keeping and calling a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /** A detail screen changed the wallet's balances (a refresh, a merge): the wallet is synced again, as back from a send. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeWalletEvent(ChangeWalletEvent event) {
        refreshWalletTab();
    }

    public final void onWalletLoaded(QWWallet wallet) {
        // A wallet without a key counts as no wallet.
        if (wallet == null || TextUtils.isEmpty(wallet.getKey())) {
            openHome();
            return;
        }
        this.wallet = wallet;
        walletNameView.setText(wallet.getCurrentAccount().getName());
        walletAddressView.setText(wallet.getCurrentShowAddress());
        // The account's own coin first, over all chains, then one row per other token it holds.
        QWAccount account = wallet.getCurrentAccount();
        TokenWrapper coin = WalletItemFactory.createBalanceItem(this, account, true);
        // With no stored balance the coin's row has no amount, which shows as 0.
        QWBalance coinBalance = coin.getBalance() != null ? coin.getBalance() : new QWBalance();
        // The token is set on the balance so the adapter can read the symbol and unit from it,
        // including when a fresh empty balance was made.
        coinBalance.setQWToken(coin.getToken());
        ArrayList<QWBalance> balances = new ArrayList<>();
        balances.add(coinBalance);
        // Token ids already shown. The coin's id goes in first, so a stored balance for the same
        // token does not add a second row; coin id 1 with stored balances for tokens 1, 7 and 7
        // gives rows for 1 and 7.
        ArrayList<Integer> listed = new ArrayList<>();
        listed.add(coin.getToken().getId());
        if (account.getBalances() != null) {
            for (QWBalance balance : account.getBalances()) {
                if (!listed.contains(balance.getQWToken().getId())) {
                    listed.add(balance.getQWToken().getId());
                    // Each other token's row takes its balance from LocalWalletStore.record for
                    // this account and token, not from the loop's balance object.
                    balances.add(new LocalWalletStore().record(this, account, balance.getQWToken(), true).getBalance());
                }
            }
        }
        assetAdapter.setList(balances);
    }

    /** No wallet yet: create or import one first. */
    public final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing means Back does not return to a main screen with no wallet.
        finish();
    }

    public final void openWalletManager() {
        Intent intent = new Intent(this, WalletManagerActivity.class);
        intent.putExtra("key_wallet", wallet);
        // The wallet manager and add-token screens share request code 1000, and onActivityResult
        // treats RESULT_OK from either one the same way.
        startActivityForResult(intent, 1000);
    }

    /** An added token comes back as RESULT_OK, and the wallet is read again to list it. */
    public final void openAddToken() {
        Intent intent = new Intent(this, AddTokenActivity.class);
        intent.putExtra("key_wallet", wallet);
        startActivityForResult(intent, 1000);
    }

    /** The sign screen is started from a fragment, so a fragment without a view is kept for it. */
    public final void openColdSign() {
        // The view-less fragment is added once under the tag "cold_sign" and then reused;
        // commitNow attaches it before CaptureSignActivity is started from it.
        if (coldSignFragment == null) {
            coldSignFragment = new Fragment();
            getSupportFragmentManager().beginTransaction().add(coldSignFragment, "cold_sign").commitNowAllowingStateLoss();
        }
        CaptureSignActivity.startFromFragment(coldSignFragment, wallet);
    }

    public final void openAsset(QWBalance balance) {
        // Native tokens open TransactionDetailActivity and all other tokens open
        // OtherTokenDetailActivity, each with its own wrapper type.
        if (balance.getQWToken().isNative()) {
            TransactionDetailActivity.start(this, wallet, new TokenWrapper(balance.getQWToken(), balance));
        } else {
            OtherTokenDetailActivity.startWithBalance(this, wallet, new AccountItem(balance.getQWToken(), balance));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code changes nothing.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            onNewWalletChosen();
        }
    }

    /** A send's screens come back here with key_result: the wallet is synced again to show the new balances. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry key_result trigger a reload.
        if (intent.hasExtra("key_result")) {
            refreshWalletTab();
        }
    }

    public final void showTab(int tabId) {
        Fragment fragment = null;
        // Each tab's fragment is made on first use and kept; any other id, such as the assets tab,
        // leaves fragment null.
        if (tabId == R.id.tab_dapp) {
            fragment = dappFragment = dappFragment != null ? dappFragment : new DappStoreFragment();
        } else if (tabId == R.id.tab_market) {
            fragment = marketFragment = marketFragment != null ? marketFragment : new MarketFragment();
        } else if (tabId == R.id.tab_wealth) {
            fragment = wealthFragment = wealthFragment != null ? wealthFragment : new WealthStoreFragment();
        } else if (tabId == R.id.tab_settings) {
            fragment = settingFragment = settingFragment != null ? settingFragment : new SettingFragment();
        }
        // The asset list is visible only when no tab fragment is chosen.
        assetsView.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden in the same transaction, so at most one tab fragment is
        // visible.
        if (shownFragment != null) {
            transaction.hide(shownFragment);
        }
        if (fragment != null) {
            // A fragment that was already added is shown again with its state kept; a new one is
            // added into main_container.
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.main_container, fragment);
            }
        }
        // An immediate commit makes isAdded true by the next switch; allowing state loss avoids an
        // exception after the state has been saved.
        transaction.commitNowAllowingStateLoss();
        shownFragment = fragment;
    }

    public final void showAssetsTab() {
        // Checking the button runs showTab through the group's listener; if the tab is already
        // checked, nothing happens.
        tabs.check(R.id.tab_assets);
    }

    public final void showMarketTab() {
        tabs.check(R.id.tab_market);
    }

    /** The points entry sits on the settings tab. */
    public final void showPointsTab() {
        tabs.check(R.id.tab_settings);
    }

    public final void refreshWalletTab() {
        walletViewModel.refreshWallet();
    }

    /**
     * Unlike refreshWalletTab, this also reloads the banners and favourites for the account type
     * last asked for.
     */
    public final void refreshNetworkTab() {
        walletViewModel.refreshAll();
    }

    public final void onNewWalletChosen() {
        walletViewModel.refreshWallet();
    }

    public final void onWalletSwitched() {
        walletViewModel.refreshWallet();
    }

    public final void reloadPages() {
        walletViewModel.refreshAll();
    }

    /** One row per token of the current account: the token's symbol and its amount. */
    public static class AssetAdapter extends BaseQuickAdapter<QWBalance, BaseViewHolder> {
        public AssetAdapter() {
            super(R.layout.item_main_asset);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, QWBalance balance) {
            holder.setText(R.id.tv_asset_symbol, balance.getQWToken().getSymbol());
            // The amount is formatted in the token's own unit.
            holder.setText(R.id.tv_asset_balance,
                    AddressFormatter.formatTokenBalance(balance.getBalance(), balance.getQWToken().getTokenUnit()));
        }
    }
}
