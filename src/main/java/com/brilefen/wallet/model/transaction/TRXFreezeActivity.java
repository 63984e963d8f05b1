/*
 * Shows a screen for freezing and unfreezing TRX for bandwidth or energy, and sends the resulting
 * transaction through TransactionViewModel. onCreate wires observers to the view model and asks it
 * for the wallet. onWalletUpdated then fills the balance, bandwidth and energy panels from
 * AccountSyncNotifier data. The freeze button runs validateAndFreeze and the confirm button runs
 * requestUnfreeze; both ask the view model for a fee limit. The matching onFreezeLimitChanged or
 * onUnfreezeLimitChanged either signs at once or first shows a confirm dialog. Signing goes
 * through a Ledger, a watch wallet or a password, and onFreezeFinished refreshes the account once
 * sending succeeds. Freeze versus unfreeze is chosen everywhere by whether amountPanel is visible,
 * which the ViewPager page sets.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.rx.SendFinishEvent;
import com.brilefen.wallet.view.SlidingTabLayout;
import com.selmedex.qpocket.model.ledger.LedgerSignReactActivity;
import com.selmedex.qpocket.model.wallet.SignMessageShowActivity;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TransactionParser;
import unnamed.HashUtils;
import unnamed.AddressFormatter;
import org.greenrobot.eventbus.EventBus;
import unnamed.AccountLoader;
import unnamed.UnitConverter;
import unnamed.HexUtils;
import unnamed.PasswordDialogHelper;
import unnamed.AccountSyncNotifier;
import unnamed.AnalyticsTracker;
import unnamed.Telemetry;
import unnamed.ToastUtils;
import unnamed.BandwidthResource;
import unnamed.EnergyResource;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.TrxCallback;

/**
 * Tron 冻结 TRX 界面
 */
public class TRXFreezeActivity extends BaseActivity {

    /**
     * Created in onCreate from viewModelFactory. All freeze, unfreeze, signing and refresh
     * requests go through it, and it answers through the LiveData streams observed there.
     */
    public TransactionViewModel viewModel;
    /**
     * Not assigned in this class; it must already be set when onCreate builds viewModel, which is
     * why ActivityInjector.inject runs first there.
     */
    public TransactionModelFactory viewModelFactory;

    public QWWallet currentWallet;
    public NestedScrollView scrollView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar accountProgress, resourceProgress;
    public TextView accountText, resourceText, frozenAmountText, lockedAmountText, bandwidthInfoText, energyInfoText;
    public View amountPanel, fullPanel, loadingView, bandwidthTab, energyTab, confirmButton;

    /**
     * TRX balance of the current account as read by HexUtils.toBigInteger. It is compared against
     * amounts that UnitConverter has converted to SUN. It starts at ZERO in onCreate so the
     * comparisons never see null before a wallet arrives.
     */
    public BigInteger availableBalance;
    public TextView amountTab, fullTab, balanceText;
    public EditText amountInput;

    /**
     * Set only by onFreezeFinished; finish reports RESULT_OK to the caller when at least one send
     * succeeded.
     */
    public boolean freezeDone;

    /**
     * Selects the bandwidth resource for unfreezing. The confirm button is enabled only when some
     * frozen bandwidth range has a nonzero unlock time, i.e. there is something to unfreeze.
     */
    public final void selectBandwidthTab() {
        bandwidthTab.setSelected(true);
        energyTab.setSelected(false);
        if (currentWallet == null) {
            return;
        }
        long bandwidthUnlockTime = getBandwidthUnlockTime(currentWallet.getCurrentAddress());
        if (bandwidthUnlockTime == 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }


    public final void selectFullTab() {
        amountTab.setSelected(false);
        fullTab.setSelected(true);
    }

    /**
     * Returns the latest unlock time across all frozen bandwidth ranges, or 0 when the list is
     * null or empty. For example, ranges with max 100 and 300 give 300.
     */
    public final long getBandwidthUnlockTime(String address) {
        long unlockTime = 0;
        List<Telemetry.Range> list = AccountSyncNotifier.getFrozenBandwidthList(getApplicationContext(), address);

        if (list != null && !list.isEmpty()) {
            for (Telemetry.Range range : list) {
                if (unlockTime < range.getMax()) {
                    unlockTime = range.getMax();
                }
            }
        }
        return unlockTime;
    }

    public final void selectEnergyTab() {
        bandwidthTab.setSelected(false);
        energyTab.setSelected(true);
        if (currentWallet == null) {
            return;
        }
        long energyUnlockTime = getEnergyUnlockTime(currentWallet.getCurrentAddress());
        if (energyUnlockTime == 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Energy has a single frozen range, and it counts only when its min (the frozen amount) is
     * above zero. Otherwise the result is 0, which callers read as nothing frozen.
     */
    public final long getEnergyUnlockTime(String address) {
        long unlockTime = 0;
        Telemetry.Range range = AccountSyncNotifier.getFrozenEnergy(getApplicationContext(), address);
        if (range != null && range.getMin() > 0L) {
            unlockTime = range.getMax();
        }
        return unlockTime;
    }

    /**
     * Handles the fee limit returned for an unfreeze. Signing goes ahead directly when either the
     * free bandwidth left or the staked bandwidth left covers the limit; otherwise the user must
     * confirm paying it.
     */
    public final void onUnfreezeLimitChanged(Integer unfreezeLimit) {
        setLoading(false);
        if (currentWallet == null) {
            return;
        }
        BandwidthResource resource = AccountSyncNotifier.getBandwidth(this, currentWallet.getCurrentAddress());
        long remain = resource.getFreeLimit() - resource.getFreeUsed();
        long remainStaked = resource.getLimit() - resource.getUsed();

        // Example: free limit 600 with 400 used leaves 200, and staked limit 0 leaves 0. With
        // unfreezeLimit 280 neither side is enough, so the dialog shows 280 / 100000.0 = "0.0028".
        boolean hasEnoughBandwidth = remain >= unfreezeLimit || remainStaked >= unfreezeLimit;

        if (!hasEnoughBandwidth) {
            double v = unfreezeLimit;
            showUnfreezeDialog(String.valueOf(v / 100000.0));
        } else {
            requestSignature();
        }
    }

    /**
     * Same check as onUnfreezeLimitChanged, but when bandwidth is short the fee is added to the
     * amount being frozen and the total must still fit in availableBalance before the dialog is
     * offered.
     */
    public final void onFreezeLimitChanged(Integer freezeLimit) {
        boolean hasEnoughBandwidth;
        setLoading(false);
        if (currentWallet == null) {
            return;
        }

        BandwidthResource resource = AccountSyncNotifier.getBandwidth(this, currentWallet.getCurrentAddress());
        long remain = resource.getFreeLimit() - resource.getFreeUsed();
        long remainStaked = resource.getLimit() - resource.getUsed();

        hasEnoughBandwidth = remain >= freezeLimit || remainStaked >= freezeLimit;
        if (!hasEnoughBandwidth) {
            BigDecimal bigValue = UnitConverter.convert(amountInput.getText().toString().trim(), UnitConverter.Unit.SUN);
            // Fee limit plus the SUN amount, truncated to a whole number. If this exceeds the
            // balance, the flow stops here with loading already hidden.
            BigInteger freeze = new BigDecimal(freezeLimit).add(bigValue).toBigInteger();
            if (freeze.compareTo(availableBalance) > 0) {
                ToastUtils.show(this, R.string.trx_balance_insufficient);
                amountInput.requestFocus();
                return;
            }
            double v = freezeLimit;
            showFreezeDialog(String.valueOf(v / 100000.0));
        } else {
            requestSignature();
        }
    }

    /**
     * Picks the signing route from the wallet type. Callers reach this only after checking
     * currentWallet for null. Password wallets sign in submitFreeze once the dialog returns a
     * password.
     */
    public final void requestSignature() {
        if (currentWallet.isLedger()) {
            submitLedgerFreeze();
        } else if (currentWallet.isWatch()) {
            submitWatchFreeze();
        } else {
            PasswordDialogHelper.show(this, getSupportFragmentManager(), currentWallet, new PasswordDialogHelper.Callback() {
                @Override
                public void onPassword(String password) {
                    submitFreeze(password);
                }
            });
        }
    }

    /**
     * Visible amountPanel means freeze with the typed amount; otherwise unfreeze the resource
     * chosen by bandwidthTab. The amount was already validated by validateAndFreeze, so
     * parseDouble gets a numeric string. The view model's reply arrives through the ledger or
     * message sign observers.
     */
    public final void submitLedgerFreeze() {
        setLoading(true);
        if (amountPanel.getVisibility() == View.VISIBLE) {
            String amount = amountInput.getText().toString().trim();
            double value = Double.parseDouble(amount);
            viewModel.freezeForLedger(currentWallet.getCurrentAddress(), value, amountTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        } else {
            viewModel.unfreezeForLedger(currentWallet.getCurrentAddress(), bandwidthTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        }
    }

    public final void submitWatchFreeze() {
        setLoading(true);
        if (amountPanel.getVisibility() == View.VISIBLE) {
            String amount = amountInput.getText().toString().trim();
            double value = Double.parseDouble(amount);
            viewModel.freezeForWatch(currentWallet.getCurrentAddress(), value, amountTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        } else {
            viewModel.unfreezeForWatch(currentWallet.getCurrentAddress(), bandwidthTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        }
    }

    /**
     * Supplies only tab titles to the ViewPager. Each page is a blank TextView, and the visible
     * content is switched by toggling amountPanel and fullPanel in onPageSelected.
     */
    public static class TRXFreezePagerAdapter extends PagerAdapter {

        public String[] titles;

        public TRXFreezePagerAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null titles array yields zero pages instead of failing.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = new TextView(container.getContext());
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its own view, so identity comparison matches them.
            return view == object;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trx_freeze;
    }

    /**
     * Password-wallet variant of the submit flow; nativeKey is the text returned by
     * PasswordDialogHelper and is passed to the view model as is.
     */
    public final void submitFreeze(String nativeKey) {
        setLoading(true);
        if (amountPanel.getVisibility() == View.VISIBLE) {
            String amount = amountInput.getText().toString().trim();
            double value = Double.parseDouble(amount);
            viewModel.freeze(nativeKey, currentWallet.getCurrentAddress(), value, amountTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        } else {
            viewModel.unfreeze(nativeKey, currentWallet.getCurrentAddress(), bandwidthTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
        }
    }

    /**
     * Re-renders everything for the given wallet; it is called for the first lookup and after each
     * account refresh. A null wallet is ignored so the previous state stays on screen.
     */
    public final void onWalletUpdated(QWWallet newWallet) {
        if (newWallet == null) {
            return;
        }
        this.currentWallet = newWallet;
        updateResourceInfo(currentWallet.getCurrentAddress());
        updateAccountInfo(currentWallet.getCurrentAddress());

        // Shows "0" first so an account without a TRX entry still shows a balance.
        // availableBalance then keeps its previous value.
        balanceText.setText(String.format(getString(R.string.trx_freeze_balance), "0"));
        Collection<QWBalance> balanceList = currentWallet.getCurrentAccount().getBalances();
        if (balanceList != null && !balanceList.isEmpty()) {
            for (QWBalance balance : balanceList) {
                // Only the entry whose token symbol is exactly "trx" counts; if several match, the
                // last one wins.
                if (balance.getQWToken() != null && "trx".equals(balance.getQWToken().getSymbol())) {
                    availableBalance = HexUtils.toBigInteger(balance.getBalance());
                    String freeze = AddressFormatter.formatTrxBalance(balance.getBalance());
                    balanceText.setText(String.format(getString(R.string.trx_freeze_balance), freeze));
                }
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

    /**
     * Fills the energy panel: remaining energy over the limit, a progress bar, the frozen amount
     * and the unlock time. It also enables the confirm button when the energy tab is selected and
     * something is frozen.
     */
    public final void updateAccountInfo(String currentAddress) {
        EnergyResource account = AccountSyncNotifier.getEnergy(getApplicationContext(), currentAddress);
        long total = account.getLimit();
        long remain = total - account.getUsed();
        // Clamps to zero so the text and progress never show negative energy when used exceeds the
        // limit.
        if (remain < 0) {
            remain = 0;
        }
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        resourceText.setText(String.format(getString(R.string.trx_energy_remaining), remain, total));
        int percent = 0;
        if (total != 0) {
            // Scales the remaining fraction to 0..1000. Example: remain 300 of total 1000 gives
            // 300; total 0 keeps 0 and avoids dividing by zero.
            percent = Math.round(remain * 1.0f / total * 1000);
        }
        // The primary bar runs 5 ahead of the secondary one, except at 0 so an empty resource
        // shows no bar. For example, 300 gives primary 305 and secondary 300.
        resourceProgress.setProgress(percent == 0 ? 0 : percent + 5);
        resourceProgress.setSecondaryProgress(percent);
        Telemetry.Range range = AccountSyncNotifier.getFrozenEnergy(getApplicationContext(), currentAddress);
        if (range != null && range.getMin() > 0) {
            // Integer division drops the fraction; for example, min 25500000 gives 25, formatted
            // with US grouping.
            long amount = range.getMin() / 1000000;
            String amountStr = String.format(getString(R.string.trx_frozen_amount), nf.format(amount));
            lockedAmountText.setText(amountStr);
            String unlockTime = AddressFormatter.formatTime(HexUtils.toTime(new BigInteger("" + range.getMax())));

            energyInfoText.setTextColor(getResources().getColor(R.color.theme_accent));
            energyInfoText.setText(String.format(getString(R.string.trx_energy_unlock_time), unlockTime));
            if (energyTab.isSelected()) {
                confirmButton.setEnabled(true);
            }
        } else {
            lockedAmountText.setText(R.string.trx_nothing_frozen);
            energyInfoText.setTextColor(getResources().getColor(R.color.trx_info_none));
            energyInfoText.setText(String.format(getString(R.string.trx_energy_unlock_time), "NONE"));
            if (energyTab.isSelected()) {
                confirmButton.setEnabled(false);
            }
        }
    }

    /**
     * Fills the bandwidth panel. Free and staked bandwidth are added together, so free limit 600
     * with 100 used plus staked 400 with 0 used shows 900 of 1000, percent 900 and progress 905.
     */
    public final void updateResourceInfo(String currentAddress) {
        BandwidthResource resource = AccountSyncNotifier.getBandwidth(getApplicationContext(), currentAddress);

        long total = resource.getFreeLimit() + resource.getLimit();
        long remain = total - (resource.getFreeUsed() + resource.getUsed());

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        accountText.setText(String.format(getString(R.string.trx_bandwidth_remaining), remain, total));
        int percent = 0;
        if (total != 0) {
            percent = Math.round(remain * 1.0f / total * 1000);
        }

        accountProgress.setProgress(percent == 0 ? 0 : percent + 5);
        accountProgress.setSecondaryProgress(percent);
        List<Telemetry.Range> list = AccountSyncNotifier.getFrozenBandwidthList(getApplicationContext(), currentAddress);
        long amount = 0L;
        long unlockTime = 0L;
        // Sums the frozen amounts of every range and keeps the latest unlock time, matching
        // getBandwidthUnlockTime.
        if (list != null && !list.isEmpty()) {
            for (Telemetry.Range range : list) {
                amount += range.getMin();
                if (unlockTime < range.getMax()) {
                    unlockTime = range.getMax();
                }
            }
        }
        // Integer division truncates, so a sum of 1500000 shows as 1.
        String frozen = String.format(getString(R.string.trx_frozen_amount), nf.format(amount / 1000000));
        frozenAmountText.setText(frozen);
        // An unlock time of 0 means nothing is frozen; the button state changes only while the
        // bandwidth tab is the selected one.
        if (unlockTime == 0) {
            bandwidthInfoText.setText(String.format(getString(R.string.trx_bandwidth_unlock_time), "NONE"));
            bandwidthInfoText.setTextColor(getResources().getColor(R.color.trx_info_none));
            if (bandwidthTab.isSelected()) {
                confirmButton.setEnabled(false);
            }
        } else {
            String unlockStr = AddressFormatter.formatTime(HexUtils.toTime(new BigInteger("" + unlockTime)));
            bandwidthInfoText.setText(String.format(getString(R.string.trx_bandwidth_unlock_time), unlockStr));
            bandwidthInfoText.setTextColor(getResources().getColor(R.color.theme_accent));
            if (bandwidthTab.isSelected()) {
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 2020 is handled, and both extras must be
        // non-empty before anything is sent.
        if (2020 == requestCode
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            String signDataHex = data.getStringExtra("key_sign_data");
            String signTxHex = data.getStringExtra("key_sign_tx");
            if (!TextUtils.isEmpty(signDataHex) && !TextUtils.isEmpty(signTxHex)) {
                submitSignedTx(signDataHex, signTxHex);
            }
        }
    }

    /**
     * Rebuilds the transaction from the returned hex, attaches the returned signature, and hands
     * the result to the view model for broadcast. A parse failure is only printed, so nothing is
     * sent.
     */
    public final void submitSignedTx(String signDataHex, String signTxHex) {
        ByteString signature = ByteString.copyFrom(HexUtils.hexToBytes(signDataHex));
        try {
            TransactionParser tx = TransactionParser.parseFrom(HexUtils.hexToBytes(signTxHex));
            TransactionParser.Builder transaction = tx.toBuilder();

            // copy the signature to the signature of the transaction, once per contract
            List<TransactionParser.Contract> contracts = tx.getRawData().getContractList();
            for(int i=0; i < contracts.size(); i++) {
                transaction.addSignature(signature);
            }

            TransactionParser signedTx = transaction.build();
            String signedTxHex = HexUtils.bytesToHex(signedTx.toByteArray());
            viewModel.sendSignedTransaction(signedTxHex);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * Injection runs before super.onCreate so viewModelFactory is set when the view model is built
     * below. Observers are attached before findWallet so its result reaches onWalletUpdated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        availableBalance = BigInteger.ZERO;

        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        viewModel.walletLiveData().observe(this, this::onWalletUpdated);
        viewModel.unfreezeLimitLiveData().observe(this, this::onUnfreezeLimitChanged);
        viewModel.freezeLimitLiveData().observe(this, this::onFreezeLimitChanged);
        viewModel.sendSuccessLiveData().observe(this, status -> onFreezeFinished());
        viewModel.sendFailLiveData().observe(this, e -> onFreezeError());
        viewModel.messageSignLiveData().observe(this, this::startMessageSign);
        viewModel.ledgerSignLiveData().observe(this, this::startLedgerSign);
        // After a refresh the account is reloaded from local storage by address and the whole
        // screen redrawn. The swipe spinner started by refreshWallet stops here.
        viewModel.accountRefreshLiveData().observe(this, nothing -> {
            QWAccount account = new AccountLoader(getApplicationContext()).findByAddress(currentWallet.getCurrentAddress());
            currentWallet.setCurrentAccount(account);
            onWalletUpdated(currentWallet);
            refreshLayout.setRefreshing(false);
        });
        viewModel.findWallet();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate so the subscriber below is not kept after the screen
        // is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides loading and passes the Ledger device id, derivation path and unsigned data to the
     * Ledger signing screen.
     */
    public final void startLedgerSign(String data) {
        setLoading(false);
        LedgerSignReactActivity.startSignTx(this, currentWallet.getLedgerDeviceId(), "195", currentWallet.getLedgerPath(), data, null);
    }

    /**
     * Expects JSON with a "hash" holding a hex-encoded serialized transaction and a "salt". The
     * hash field is replaced by the hash of the raw transaction data, while the original hex is
     * passed separately. JSON or parse errors are only printed.
     */
    public final void startMessageSign(String data) {
        setLoading(false);
        TransactionBean bean = new TransactionBean();
        bean.setType(3);
        bean.setSignOnly(true);
        try {
            JSONObject json = new JSONObject(data);

            String hex = json.getString("hash");
            String txHash = org.web3j.utils.Numeric.toHexStringNoPrefix(HashUtils.hash(TransactionParser.parseFrom(HexUtils.hexToBytes(hex)).getRawData().toByteArray()));

            json.put("hash", txHash);
            bean.setSalt(json.getString("salt"));
            SignMessageShowActivity.start(this, json.toString(), hex, bean);
        } catch (JSONException | InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any send failure clears loading and shows one generic message.
     */
    public final void onFreezeError() {
        setLoading(false);
        ToastUtils.show(this, R.string.trx_freeze_failed);
    }

    /**
     * Runs after a successful send, either from sendSuccessLiveData or from a SendFinishEvent. It
     * scrolls to the top and, after 100 ms, clears the input, shows the spinner and refreshes the
     * account. The analytics event again follows amountPanel visibility.
     */
    public final void onFreezeFinished() {
        freezeDone = true;
        setLoading(false);
        scrollView.smoothScrollTo(0, 0);
        scrollView.postDelayed(() -> {
            refreshLayout.setRefreshing(true);
            amountInput.setText("");
            amountInput.requestFocus();
            refreshWallet();
            ToastUtils.show(TRXFreezeActivity.this, R.string.trx_freeze_sent);
        }, 100);
        if (amountPanel.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.logFreeze(getApplicationContext());
        } else {
            AnalyticsTracker.logUnfreeze(getApplicationContext());
        }
    }

    /**
     * Refuses while the selected resource's unlock time is still in the future; the comparison
     * treats it as epoch milliseconds. The fee limit comes back through onUnfreezeLimitChanged.
     */
    public final void requestUnfreeze() {
        if (currentWallet == null) {
            return;
        }
        if (bandwidthTab.isSelected()) {
            long bandwidthUnlockTime = getBandwidthUnlockTime(currentWallet.getCurrentAddress());
            if (bandwidthUnlockTime > System.currentTimeMillis()) {
                ToastUtils.show(this, R.string.trx_unfreeze_too_early);
                return;
            }
        } else {
            long energyUnlockTime = getEnergyUnlockTime(currentWallet.getCurrentAddress());
            if (energyUnlockTime > System.currentTimeMillis()) {
                ToastUtils.show(this, R.string.trx_unfreeze_too_early);
                return;
            }
        }
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.show(TRXFreezeActivity.this, R.string.trx_no_network);
            return;
        }
        setLoading(true);
        viewModel.prepareUnfreeze(currentWallet.getKey(), currentWallet.getCurrentAddress(), bandwidthTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
    }

    /**
     * Each early return stops the spinner, because both the swipe gesture and onFreezeFinished
     * start it before calling here. On success it is stopped by the accountRefresh observer.
     */
    public final void refreshWallet() {
        if (currentWallet == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(TRXFreezeActivity.this, R.string.trx_no_network);
            return;
        }
        viewModel.refreshAccount(currentWallet);
    }

    /**
     * Checks run in order: a wallet exists, input is non-empty, the network is up, the amount is
     * non-zero, and the amount fits the balance. Only then is loading shown and the fee limit
     * requested, which comes back through onFreezeLimitChanged.
     */
    public final void validateAndFreeze() {
        if (currentWallet == null) {
            return;
        }
        if (TextUtils.isEmpty(amountInput.getText())) {
            ToastUtils.show(this, R.string.trx_enter_amount);
            amountInput.requestFocus();
            return;
        }

        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.show(TRXFreezeActivity.this, R.string.trx_no_network);
            return;
        }

        BigDecimal bigValue = UnitConverter.convert(amountInput.getText().toString().trim(), UnitConverter.Unit.SUN);
        // compareTo is used because it ignores scale; "0.00" compares equal to ZERO, whereas
        // BigDecimal.equals would not.
        if (bigValue.compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.show(this, R.string.trx_enter_amount);
            amountInput.requestFocus();
            return;
        }
        // Drops any fraction below one SUN before comparing with availableBalance.
        BigInteger freeze = bigValue.toBigInteger();
        if (freeze.compareTo(availableBalance) > 0) {
            ToastUtils.show(this, R.string.trx_balance_insufficient);
            amountInput.requestFocus();
            return;
        }

        setLoading(true);
        String amount = amountInput.getText().toString().trim();
        double value = Double.parseDouble(amount);

        viewModel.prepareFreeze(currentWallet.getKey(), currentWallet.getCurrentAddress(),
                value,
                amountTab.isSelected() ? TrxCallback.BANDWIDTH : TrxCallback.ENERGY);
    }

    @Override
    public void finish() {
        // Only reports success when a send finished during this screen's life.
        if (freezeDone) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    public final void selectAmountTab() {
        amountTab.setSelected(true);
        fullTab.setSelected(false);
    }

    @Override
    public int getTitleRes() {
        return R.string.trx_freeze_title;
    }

    /**
     * Shows the fee as TRX; OK continues to signing and Cancel leaves loading hidden with nothing
     * sent.
     */
    public final void showUnfreezeDialog(String trxValue) {
        final ConfirmDialog dialog = new ConfirmDialog(TRXFreezeActivity.this);
        dialog.setTitle(R.string.trx_confirm_title);
        dialog.setMessage(String.format(getString(R.string.trx_unfreeze_message), trxValue));
        dialog.setPositiveButton(R.string.dialog_ok, v -> {
            requestSignature();
            dialog.dismiss();
        });
        dialog.setNegativeButton(R.string.dialog_cancel, v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Same as showUnfreezeDialog but with the freeze wording; OK goes straight to
     * requestSignature.
     */
    public final void showFreezeDialog(String trxValue) {
        final ConfirmDialog dialog = new ConfirmDialog(TRXFreezeActivity.this);
        dialog.setTitle(R.string.trx_confirm_title);
        dialog.setMessage(String.format(getString(R.string.trx_freeze_message), trxValue));
        dialog.setPositiveButton(R.string.dialog_ok, v -> {
            requestSignature();
            dialog.dismiss();
        });
        dialog.setNegativeButton(R.string.dialog_cancel, v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Binds views and sets the initial state: page 0 (freeze), amountTab and bandwidthTab
     * selected, and confirm disabled until the unlock-time checks enable it.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.trx_freeze_title);
        scrollView = findViewById(R.id.scroll_view);
        loadingView = findViewById(R.id.loading_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::refreshWallet);
        accountProgress = findViewById(R.id.bandwidth_progress);
        accountText = findViewById(R.id.bandwidth_text);
        frozenAmountText = findViewById(R.id.frozen_amount);

        resourceProgress = findViewById(R.id.energy_progress);
        resourceText = findViewById(R.id.energy_text);
        lockedAmountText = findViewById(R.id.locked_amount);


        amountPanel = findViewById(R.id.amount_panel);
        fullPanel = findViewById(R.id.full_panel);
        ViewPager viewPager = findViewById(R.id.view_pager);
        String[] titles = getResources().getStringArray(R.array.trx_freeze_tabs);
        viewPager.setAdapter(new TRXFreezePagerAdapter(titles));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the amount panel (freeze) and any other page the full panel
                // (unfreeze). The submit methods and onFreezeFinished read this visibility to
                // decide which operation they run.
                if (position == 0) {
                    fullPanel.setVisibility(View.GONE);
                    amountPanel.setVisibility(View.VISIBLE);
                } else {
                    fullPanel.setVisibility(View.VISIBLE);
                    amountPanel.setVisibility(View.GONE);
                }

            }
        });
        SlidingTabLayout slidingTabLayout = findViewById(R.id.tab_layout);
        slidingTabLayout.setEndHasMargin(false);
        slidingTabLayout.setViewPager(viewPager, titles);
        slidingTabLayout.setCurrentTab(0);

        findViewById(R.id.freeze_btn).setOnClickListener(v -> validateAndFreeze());
        balanceText = findViewById(R.id.trx_balance_text);

        amountInput = findViewById(R.id.amount_input);

        amountTab = findViewById(R.id.trx_amount_tab);
        amountTab.setOnClickListener(v -> selectAmountTab());
        amountTab.setSelected(true);

        fullTab = findViewById(R.id.trx_full_tab);
        fullTab.setOnClickListener(v -> selectFullTab());
        confirmButton = findViewById(R.id.trx_confirm_btn);
        // Stays disabled until updateResourceInfo, updateAccountInfo or a tab click finds a frozen
        // amount to release.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> requestUnfreeze());

        bandwidthTab = findViewById(R.id.bandwidth_tab);
        bandwidthTab.setSelected(true);
        bandwidthTab.setOnClickListener(v -> selectBandwidthTab());
        energyTab = findViewById(R.id.energy_tab);
        energyTab.setOnClickListener(v -> selectEnergyTab());
        bandwidthInfoText = findViewById(R.id.bandwidth_unlock_text);
        energyInfoText = findViewById(R.id.energy_unlock_text);
    }

    /**
     * Delivered on the main thread because onFreezeFinished touches views; it only fires while the
     * EventBus registration from onCreate is active.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventChange(SendFinishEvent status) {
        onFreezeFinished();
    }

}
