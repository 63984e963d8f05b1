/*
 * Hosts the Ledger React Native page that connects to a device and lets the user pick an address
 * to import. The JavaScript side does the Bluetooth work and reports back through EventBus events
 * for scan, address query and restart. Those events switch native overlays between scanning,
 * no-device, connecting and the address list. Picking a device and pressing connect sends a
 * connection event to JavaScript. The returned addresses fill the list, and the view model fetches
 * balances that are patched into the rows. Confirming adds the account, after which the wallet
 * LiveData opens the main screen. Selection state lives in each adapter as a single id or address
 * string.
 */
package com.selmedex.qpocket.model.ledger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import com.selmedex.qpocket.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModelFactory;
import com.selmedex.qpocket.react.BaseReactActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityDelegate;
import unnamed.ActivityInjector;
import unnamed.AddressChecksum;
import unnamed.AddressFormatter;
import unnamed.AddressInfo;
import unnamed.AddressQueryEvent;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DeviceInfo;
import org.greenrobot.eventbus.EventBus;
import unnamed.FragmentInitCallback;
import unnamed.HexUtils;
import unnamed.LedgerErrorEvent;
import unnamed.LedgerEventType;
import unnamed.PermissionHelper;
import unnamed.ReactHostManager;
import unnamed.RestartEvent;
import unnamed.ScanDeviceEvent;
import unnamed.ToastUtils;

public class LedgerReactActivity extends BaseReactActivity implements FragmentInitCallback, OnItemClickListener {
    /**
     * Assigned in createDelegate; onCreate dereferences it before calling super.onCreate, so it
     * must already be set by then.
     */
    public ReactHostManager reactDelegate;

    /**
     * Kept as a string code ("0", "60", "195", "99999999") and compared as text throughout; it
     * drives naming, formatting and the account type code.
     */
    public String coinType;

    /**
     * Not assigned in this class; it must be non-null by the time onCreate builds the view model.
     */
    public ImportWalletViewModelFactory viewModelFactory;
    public ImportWalletViewModel viewModel;

    public View scanningView;
    public View noDeviceView;
    public View connectingView;
    public TextView statusText;
    public View connectButton;
    public DeviceAdapter deviceAdapter;

    public View addressListContainer;
    public AddressAdapter addressAdapter;
    public View confirmButton;
    public View loadingView;

    /**
     * Options are nested under "launch_options", which onCreate reads back both for coinType and
     * to pass to the React page as launch props.
     */
    public static void start(Activity activity, String coinType) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("coinType", coinType);

        Intent intent = new Intent(activity, LedgerReactActivity.class);
        intent.putExtra("launch_options", launchOptions);
        activity.startActivityForResult(intent, 2020);
    }

    @Override
    public ActivityDelegate createDelegate() {
        reactDelegate = new ReactHostManager(this, getDefaultPageName());
        return reactDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before the view is built so no scan or address event is missed; onDestroy
        // unregisters after super.onDestroy.
        EventBus.getDefault().register(this);
        ActivityInjector.inject(this);

        View container = LayoutInflater.from(this).inflate(R.layout.activity_ledger_react, null);
        ReactRootView reactRootView = container.findViewById(R.id.react_root);
        // The delegate gets the inflated container and the launch options before super.onCreate
        // runs.
        reactDelegate.attachRootView(container, reactRootView);

        Bundle options = getIntent().getBundleExtra("launch_options");
        reactDelegate.setLaunchOptions(options);
        if (options != null) {
            coinType = options.getString("coinType");
        }

        super.onCreate(savedInstanceState);

        topBar.setTitle(R.string.ledger_title);

        scanningView = findViewById(R.id.scanning_view);
        RecyclerView recyclerView = findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Turning off change animations stops rows from cross-fading when notifyItemChanged
        // toggles the selection mark.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        deviceAdapter = new DeviceAdapter(R.layout.item_ledger_device, new ArrayList<>());
        deviceAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(deviceAdapter);
        connectButton = findViewById(R.id.button_next);
        connectButton.setOnClickListener(v -> onConnectClick());
        // Stays disabled until onItemClick selects a device, and clearDeviceSelection disables it
        // again.
        connectButton.setEnabled(false);

        noDeviceView = findViewById(R.id.no_device_view);

        connectingView = findViewById(R.id.connecting_view);
        statusText = findViewById(R.id.status_text);
        View cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> onCancelConnect());

        addressListContainer = findViewById(R.id.address_list_container);
        RecyclerView addressListView = findViewById(R.id.address_list);
        addressListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        if (addressListView.getItemAnimator() != null) {
            ((SimpleItemAnimator) addressListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // coinType has already been read from the options above, so the adapter formats balances
        // and paths for the launched coin.
        addressAdapter = new AddressAdapter(R.layout.item_ledger_address, new ArrayList<>(), coinType);
        addressAdapter.setOnItemClickListener(this);
        addressListView.setAdapter(addressAdapter);
        confirmButton = findViewById(R.id.address_confirm);
        confirmButton.setOnClickListener(v -> confirmAddress());
        confirmButton.setEnabled(false);

        loadingView = findViewById(R.id.loading_mask);

        // The wallet result opens the main screen, errors become toasts, loading toggles the mask,
        // and each balance result updates one address row.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ImportWalletViewModel.class);
        viewModel.getWallet().observe(this, wallet -> openMainActivity());
        viewModel.getErrorEvent().observe(this, this::showError);
        viewModel.getLoadingEvent().observe(this, this::setLoading);
        viewModel.getBalance().observe(this, this::updateAddress);

        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Without coarse location the screen just closes; this check does not request the
        // permission, which the launching code is expected to do.
        if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            finish();
        }

        // The flag is set by rxBusEventRestart when it restarts during a connection. The
        // savedInstanceState check keeps the dialog from reappearing when the activity is
        // recreated after a configuration change.
        if (savedInstanceState == null && getIntent().getBooleanExtra("conn_error_restart", false)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.ledger_connection_error);
            dialog.setMessage(R.string.ledger_device_locked);
            dialog.setPositiveButton(R.string.confirm, v -> dialog.dismiss());
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getTitleRes() {
        return R.string.ledger_title;
    }

    @Override
    public String getDefaultPageName() {
        return "QPocketLedger";
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while connecting, so the cancel button is the only way out of that
        // state.
        if (connectingView.getVisibility() == View.VISIBLE) {
            return;
        }
        finish();
    }

    public final void onCancelConnect() {
        connectingView.setVisibility(View.GONE);
        // Hides the overlay right away and asks JavaScript to drop the connection; the parameter
        // is an empty string.
        sendEvent(LedgerEventType.OnCancelConnEvent, "");
    }

    public final void onConnectClick() {
        if (ChannelUtils.isFastClick()) return;

        // The button is only enabled after a device is picked, so this normally passes a real id.
        showConnecting(deviceAdapter.getSelectedDevice());
    }

    public final void showError(LedgerErrorEvent event) {
        setLoading(false);
        // Error code 3 gets its own message. Otherwise coin "0" gets a fixed prompt, and every
        // other coin gets the prompt formatted with its coin name from getConnectPromptText.
        if (event.errorCode == 3) {
            showToast(getString(R.string.ledger_wallet_exists));
        } else {
            if (TextUtils.equals(coinType, "0")) {
                showToast(getString(R.string.ledger_open_bitcoin_app));
            } else {
                showToast(getConnectPromptText());
            }
        }
    }

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and the activities
        // above it in the task, including this one, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void confirmAddress() {
        if (ChannelUtils.isFastClick()) return;

        // Finds the row for the selected address to get its device id and path; the first match
        // wins, and if nothing matches no account is added.
        String address = addressAdapter.getSelectedAddress();
        for (AddressInfo info : addressAdapter.getData()) {
            if (TextUtils.equals(address, info.getAddress())) {
                viewModel.addAccountWithLabel(address, getCoinTypeCode(), info.getDeviceId(), info.getPath());
                break;
            }
        }
    }

    public final void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void sendEvent(@NonNull LedgerEventType eventType, @Nullable Object param) {
        // When no React context exists yet, the event is silently dropped instead of queued.
        ReactContext reactContext = reactDelegate.getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventType.name, param);
        }
    }

    public final void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    public final void updateAddress(AddressInfo info) {
        // Linear search by address; the balance is copied into the adapter's own item, and only
        // that row is redrawn. Addresses not in the list are ignored.
        int count = addressAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AddressInfo temp = addressAdapter.getItem(i);
            if (TextUtils.equals(info.getAddress(), temp.getAddress())) {
                temp.setBalance(info.getBalance());
                addressAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventGetAddress(AddressQueryEvent event) {
        // The connecting overlay is hidden on both success and failure.
        connectingView.setVisibility(View.GONE);

        ArrayList<AddressInfo> infos = event.getAddresses();
        // A null or empty list means the query failed. parseError with isSign false turns a known
        // error into a dialog, and anything unrecognized (-1) becomes a generic toast.
        if (infos == null || infos.isEmpty()) {
            int error = LedgerModule.parseError(event.getError(), false);
            if (error != -1) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.ledger_connection_error);
                dialog.setMessage(error);
                dialog.setPositiveButton(R.string.confirm, v -> dialog.dismiss());
                dialog.show();
            } else {
                ToastUtils.showToastRes(this, R.string.ledger_query_address_failed);
            }
            return;
        }

        // For coin "0", each address is parsed from hex and replaced with its AddressChecksum
        // encoding before it is shown or used for the balance query.
        if ("0".equals(coinType)) {
            for (AddressInfo info : infos) {
                byte[] addressBytes = HexUtils.hexToBytes(info.getAddress());
                info.setAddress(AddressChecksum.encode(addressBytes));
            }
        }
        // Once this list is non-empty, hasAddresses makes rxBusEventScanDevice ignore further scan
        // events.
        addressAdapter.setList(infos);
        addressListContainer.setVisibility(View.VISIBLE);
        viewModel.queryBalances(coinType, infos);
        topBar.setTitle(R.string.ledger_choose_address);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRestart(RestartEvent event) {
        // Reuses the current intent, so the new instance gets the same launch options; it gets the
        // restart flag only if a connection was in progress, which triggers the dialog in
        // onCreate.
        Intent intent = getIntent();
        if (connectingView.getVisibility() == View.VISIBLE) {
            intent.putExtra("conn_error_restart", true);
        }
        finish();
        startActivity(intent);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventScanDevice(ScanDeviceEvent event) {
        // After addresses are listed, scan updates would only disturb the hidden device list, so
        // they are ignored.
        if (hasAddresses()) return;

        if (event.getErrorCode() != -1) {
            int code = event.getErrorCode();
            // Codes 100, 101 and 102 clear the selection and show the no-device view; any other
            // code shows the Bluetooth error dialog. The scanning view is hidden in both cases.
            if (code == 100 || code == 101 || code == 102) {
                clearDeviceSelection();
                noDeviceView.setVisibility(View.VISIBLE);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.ledger_bluetooth_error);
                dialog.setNegativeButton(R.string.ok, v -> dialog.dismiss());
                dialog.show();
            }
            scanningView.setVisibility(View.GONE);
            return;
        }

        ArrayList<DeviceInfo> devices = event.getDevices();
        // A null list is a progress-only update. A non-null list, even an empty one, replaces the
        // device list and hides the no-device view.
        if (devices == null) {
            scanningView.setVisibility(event.isProgressing() ? View.VISIBLE : View.GONE);
        } else {
            noDeviceView.setVisibility(View.GONE);
            deviceAdapter.setList(devices);
        }
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // One listener serves both adapters and tells them apart with instanceof. Only the
        // previous and new selected rows are redrawn: with row 2 selected, tapping row 0 redraws
        // row 2, then row 0. If the old selection is no longer listed, only the new row is
        // redrawn.
        if (adapter instanceof DeviceAdapter) {
            String originSelected = deviceAdapter.getSelectedDevice();
            DeviceInfo device = deviceAdapter.getData().get(position);
            deviceAdapter.setSelectedDevice(device.getId());

            int count = deviceAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(deviceAdapter.getItem(i).getId(), originSelected)) {
                    deviceAdapter.notifyItemChanged(i);
                    break;
                }
            }
            deviceAdapter.notifyItemChanged(position);

            connectButton.setEnabled(true);
        } else {
            String originSelected = addressAdapter.getSelectedAddress();
            AddressInfo info = addressAdapter.getData().get(position);
            addressAdapter.setSelectedAddress(info.getAddress());
            int count = addressAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(addressAdapter.getItem(i).getAddress(), originSelected)) {
                    addressAdapter.notifyItemChanged(i);
                    break;
                }
            }
            addressAdapter.notifyItemChanged(position);
            confirmButton.setEnabled(true);
        }
    }

    public final boolean hasAddresses() {
        int count = addressAdapter.getItemCount();
        return count > 0;
    }

    public final void showConnecting(String deviceId) {
        // ledger_connecting is formatted with the coin name, and the device id goes to JavaScript
        // as the event parameter.
        String msg = String.format(getString(R.string.ledger_connecting), getCoinName());
        statusText.setText(msg);
        connectingView.setVisibility(View.VISIBLE);
        sendEvent(LedgerEventType.OnConnectionEvent, deviceId);
    }

    public final int getCoinTypeCode() {
        // Produces the code passed to addAccountWithLabel: "195"→3, "60"→2, "0"→4, and "99999999"
        // or any other value→1.
        switch (coinType) {
            case "195": return 3;
            case "60": return 2;
            case "0": return 4;
            case "99999999": return 1;
            default: return 1;
        }
    }

    public final String getCoinName() {
        // Any code other than "195", "60" or "0", including "99999999", falls back to the
        // QuarkChain name.
        switch (coinType) {
            case "195": return getString(R.string.coin_tron);
            case "60": return getString(R.string.coin_ethereum);
            case "0": return getString(R.string.coin_bitcoin);
            default: return getString(R.string.coin_quarkchain);
        }
    }

    public final String getConnectPromptText() {
        int coinNameRes;
        switch (coinType) {
            case "195": coinNameRes = R.string.coin_tron; break;
            case "60": coinNameRes = R.string.coin_ethereum; break;
            case "0": coinNameRes = R.string.coin_bitcoin; break;
            default: coinNameRes = R.string.coin_quarkchain; break;
        }
        return String.format(getString(R.string.ledger_open_coin_app), getString(coinNameRes));
    }

    public final void clearDeviceSelection() {
        // Resets the selection, redraws every row so no mark remains, and disables connect until
        // the user taps a device again.
        deviceAdapter.setSelectedDevice("");
        deviceAdapter.notifyDataSetChanged();
        connectButton.setEnabled(false);
    }

    /**
     * The selection is kept as a device id, not a position, so it survives setList replacing the
     * list when the same device reappears in a new scan.
     */
    public static class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
        public String selectedDevice = "";

        public DeviceAdapter(int layoutResId, @Nullable List<DeviceInfo> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceInfo item) {
            helper.setText(R.id.text, item.getName());

            if (TextUtils.equals(selectedDevice, item.getId())) {
                helper.setVisible(R.id.selected_mark, true);
            } else {
                helper.setVisible(R.id.selected_mark, false);
            }
        }

        public String getSelectedDevice() {
            return selectedDevice;
        }

        public void setSelectedDevice(String selectedDevice) {
            this.selectedDevice = selectedDevice;
        }
    }

    /**
     * coinType is fixed at construction and decides balance formatting, the symbol and whether the
     * path label is shown.
     */
    public static class AddressAdapter extends BaseQuickAdapter<AddressInfo, BaseViewHolder>  {
        public String coinType;

        public String selectedAddress = "";

        public AddressAdapter(int layoutResId, @Nullable List<AddressInfo> data, String coinType) {
            super(layoutResId, data);
            this.coinType = coinType;
        }

        @Override
        public void convert(BaseViewHolder helper, AddressInfo item) {
            helper.setText(R.id.text, AddressFormatter.formatAddress(item.getAddress()));

            String coinSymbol = getCoinSymbol();
            String balanceText = item.getBalance();
            // Until a balance arrives, the row shows "0"; "60" and "99999999" use formatEth, "195"
            // uses formatTrxBalance, and others use formatDefault.
            if (balanceText != null) {
                String value;
                if (TextUtils.equals(coinType, "60") || TextUtils.equals(coinType, "99999999")) {
                    value = AddressFormatter.formatEth(balanceText);
                } else if (TextUtils.equals(coinType, "195")) {
                    value = AddressFormatter.formatTrxBalance(balanceText);
                } else {
                    value = AddressFormatter.formatDefault(balanceText);
                }
                helper.setText(R.id.balance_text, String.format(getContext().getString(R.string.ledger_balance), value) + " " + coinSymbol);
            } else {
                helper.setText(R.id.balance_text, String.format(getContext().getString(R.string.ledger_balance), "0") + " " + coinSymbol);
            }

            // Only coin "0" shows the path label: a path starting with "44" gets btc_path_legacy,
            // and any other path gets btc_path_segwit.
            if ("0".equals(coinType)) {
                helper.setVisible(R.id.path_label, true);
                if (item.getPath().startsWith("44")) {
                    helper.setText(R.id.path_label, R.string.btc_path_legacy);
                } else {
                    helper.setText(R.id.path_label, R.string.btc_path_segwit);
                }
            } else {
                helper.setVisible(R.id.path_label, false);
            }
            helper.setVisible(R.id.path_text, true);
            // Paths are stored without the "m/" prefix, which is added only for display.
            helper.setText(R.id.path_text, "m/" + item.getPath());

            if (TextUtils.equals(selectedAddress, item.getAddress())) {
                helper.setVisible(R.id.selected_mark, true);
            } else {
                helper.setVisible(R.id.selected_mark, false);
            }
        }

        public final String getCoinSymbol() {
            // An unknown code gives an empty symbol, so the balance text then ends with a bare
            // space.
            switch (coinType) {
                case "195": return "TRX";
                case "60": return "ETH";
                case "99999999": return "QKC";
                case "0": return "BTC";
                default: return "";
            }
        }

        public String getSelectedAddress() {
            return selectedAddress;
        }

        public void setSelectedAddress(String selectedAddress) {
            this.selectedAddress = selectedAddress;
        }
    }
}
