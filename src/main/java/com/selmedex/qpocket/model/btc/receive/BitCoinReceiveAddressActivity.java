/*
 * Shows an account's Bitcoin receive addresses in a pull-to-refresh list, lets the user derive
 * another address and pick which one is current. initData reads the wallet and account from the
 * intent and binds the views. onCreate connects three LiveData streams from
 * BitCoinAddressViewModel to setLoading, onNewAddress and onAddressesLoaded, then starts the first
 * load. New addresses are inserted at the top, so list position and path index run in opposite
 * directions, and onItemClick relies on that when it redraws rows. Picking a row saves its index
 * through AccountLoader and, when BTC sync is on, posts a BTCChildAddressChangeEvent on EventBus.
 */
package com.selmedex.qpocket.model.btc.receive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.rx.BTCChildAddressChangeEvent;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.btc.viewmodel.BitCoinAddressViewModel;
import com.selmedex.qpocket.model.btc.viewmodel.BitCoinAddressViewModelFactory;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountLoader;
import unnamed.ActivityInjector;
import unnamed.AppPrefs;
import unnamed.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.FragmentInitCallback;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class BitCoinReceiveAddressActivity extends BaseActivity implements FragmentInitCallback, OnItemClickListener {

    public SwipeRefreshLayout refreshLayout;
    public AddressAdapter adapter;
    public LinearLayoutManager layoutManager;
    public BitCoinAddressViewModel viewModel;
    public BitCoinAddressViewModelFactory viewModelFactory;
    public QWWallet wallet;
    public QWAccount account;

    /**
     * Both objects travel as parcelable extras under "key_wallet" and "key_account", the same keys
     * initData reads back.
     */
    public static void start(Activity context, QWWallet wallet, QWAccount account) {
        Intent intent = new Intent(context, BitCoinReceiveAddressActivity.class);
        intent.putExtra("key_wallet", wallet);
        intent.putExtra("key_account", account);
        context.startActivity(intent);
    }

    /**
     * With no network, the spinner started by a swipe is stopped here and nothing is requested.
     * Otherwise the view model raises loading itself and reloads the list.
     */
    public final void refreshAddresses() {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            refreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, R.string.no_network);
            return;
        }
        viewModel.loadAddresses(account, wallet.getLedgerPath());
    }

    /**
     * Mirrors the view model's loadingEvent onto the swipe spinner, so loads started by buttons or
     * by onCreate also show it.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        AccountLoader accountLoader = new AccountLoader(getApplication());
        // Re-reads the account by its address so that the stored bitCoinIndex, not the copy in the
        // intent, marks the selected row.
        account = accountLoader.findByAddress(account.getAddress());
        AddressAdapter.setSelectedIndex(adapter, account.getBitCoinIndex());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(BitCoinAddressViewModel.class);
        viewModel.getLoadingEvent().observe(this, this::setLoading);
        viewModel.getNewAddress().observe(this, this::onNewAddress);
        viewModel.getAddresses().observe(this, this::onAddressesLoaded);
        // The load runs in the background and may deliver twice: first the stored list, then the
        // same list with refreshed used flags.
        viewModel.loadAddresses(account, wallet.getLedgerPath());
    }

    @Override
    public void initData(Bundle bundle) {
        wallet = getIntent().getParcelableExtra("key_wallet");
        account = getIntent().getParcelableExtra("key_account");
        // Without an account nothing else can work, so the screen closes before any view is bound.
        if (account == null) {
            finish();
            return;
        }
        topBar.setTitle(R.string.btc_addr);
        findViewById(R.id.add_address_btn).setOnClickListener( (v) -> addNewAddress());
        findViewById(R.id.refresh_list_btn).setOnClickListener((v) -> refreshAddresses());
        refreshLayout = findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this::refreshAddresses);
        RecyclerView rv = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(layoutManager);
        // Starts with an empty list; rows arrive through onAddressesLoaded.
        adapter = new AddressAdapter(R.layout.item_receive_addresses, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    public final void addNewAddress() {
        if (hasUnusedAddress()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.no_more_unused_addresses);
            dialog.setButton(R.string.got_it, (v) -> dialog.dismiss());
            dialog.show();
            return;
        }
        String pubk = account.getBitCoinPubk();
        // The next path index equals the current row count: with indexes 0 to 2 shown, the new
        // address gets index 3.
        int index = adapter.getItemCount();
        boolean btcSegWit = account.isBTCSegWit();
        viewModel.addAddress(account.getAddress(), pubk, index, btcSegWit,
                wallet.getLedgerPath(), account.getPathAccountIndex());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The view model is not consulted; the row's own pathIndex becomes the current receive
        // index.
        QWBTCReceiveAddress address = this.adapter.getData().get(position);
        int bitCoinIndex = address.getPathIndex();
        new AccountLoader(getApplicationContext()).updateBitCoinIndex(bitCoinIndex, account.getKey());
        account.setBitCoinIndex(bitCoinIndex);
        int oldIndex = AddressAdapter.getSelectedIndex(this.adapter);
        int newIndex = AddressAdapter.setSelectedIndex(this.adapter, bitCoinIndex);
        // Converts a path index to a row position with count - index - 1. With 5 rows, index 1
        // sits at position 3 when the list runs from the highest index at the top down to 0. Only
        // the old and new selected rows are redrawn.
        int received = this.adapter.getItemCount() - oldIndex - 1;
        this.adapter.notifyItemChanged(received);
        int change = this.adapter.getItemCount() - newIndex - 1;
        this.adapter.notifyItemChanged(change);
        if (AppPrefs.isBtcSyncEnabled(getApplicationContext())) {
            BTCChildAddressChangeEvent e = new BTCChildAddressChangeEvent(account.getBitCoinPubk(), bitCoinIndex);
            EventBus.getDefault().post(e);
        }
    }

    public final void onAddressesLoaded(List<QWBTCReceiveAddress> addresses) {
        // When nothing comes back, a display-only index 0 row is built from the account's own
        // address. With SegWit and account index 2 its path is m/49’/0’/2’/0/0; without SegWit it
        // starts with m/44’. A non-empty ledger path replaces that prefix.
        if (addresses == null || addresses.isEmpty()) {
            addresses = new ArrayList<>();
            boolean btcSegWit = account.isBTCSegWit();
                    QWBTCReceiveAddress btcReceiveAddress = new QWBTCReceiveAddress();
                    btcReceiveAddress.setAddress(account.getAddress());
                    btcReceiveAddress.setPathIndex(0);
                    if (!TextUtils.isEmpty(wallet.getLedgerPath())) {
                        String path = "m/" + wallet.getLedgerPath() + "/0/0";
                        btcReceiveAddress.setPath(path);
                    } else {
                        int accountIndex = account.getPathAccountIndex();
                        String path = btcSegWit ? "m/49’/0’/" : "m/44’/0’/";
                        path = path + accountIndex + "’/0/0";
                        btcReceiveAddress.setPath(path);
                    }
                    addresses.add(btcReceiveAddress);
        }
        adapter.setList(addresses);
    }

    /**
     * A null value, posted when derivation fails, leaves the list unchanged. A new address goes to
     * position 0 and the list scrolls there so it is visible.
     */
    public final void onNewAddress(QWBTCReceiveAddress address) {
        if (address != null) {
            adapter.addData(0, address);
            layoutManager.scrollToPosition(0);
        }
    }

    // True when the list fills a whole batch of 20 and still holds an unused address
    public final boolean hasUnusedAddress() {
        // With 20 rows and one unused, adding is blocked. With 21 rows the check is skipped,
        // whatever the used flags are.
        if (adapter.getData().size() % 20 == 0) {
            for (QWBTCReceiveAddress address : adapter.getData()) {
                if (!address.isUsed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders one address per row. selectedIndex holds a path index, not a row position, and is
     * compared with each item's pathIndex.
     */
    public static class AddressAdapter extends BaseQuickAdapter<QWBTCReceiveAddress, BaseViewHolder> {

        public int selectedIndex;

        public AddressAdapter(int layoutResId, @Nullable List<QWBTCReceiveAddress> data) {
            super(layoutResId, data);
        }

        public static int getSelectedIndex(AddressAdapter adapter) {
            return adapter.selectedIndex;
        }

        /**
         * Returns the index it stores so that callers can assign it in the same step.
         */
        public static int setSelectedIndex(AddressAdapter adapter, int index) {
            adapter.selectedIndex = index;
            return index;
        }

        @Override
        public void convert(BaseViewHolder helper, QWBTCReceiveAddress item) {
            helper.setText(R.id.tv_address, item.getAddress());
            helper.setText(R.id.tv_key_path, item.getPath());
            View used = helper.getView(R.id.used_txt);
            // used_txt is hidden for used addresses and shown for addresses not yet used.
            if (item.isUsed()) {
                used.setVisibility(View.GONE);
            } else {
                used.setVisibility(View.VISIBLE);
            }
            View selectedV = helper.getView(R.id.ic_selected);
            if (item.getPathIndex() == selectedIndex) {
                selectedV.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // marker shows.
                selectedV.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.btc_addr;
    }

    @Override
    public int getLayoutId() {
        // The layout must contain swipe_layout, rv_list, add_address_btn and refresh_list_btn,
        // because initData looks them up.
        return R.layout.activity_eth_receive_addresses;
    }

}
