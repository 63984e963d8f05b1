/*
 * Drives one send screen that checks an amount and recipient, estimates fees, and builds or signs
 * a transfer for ETH, TRX, BTC and QKC accounts and for tokens on them. View-model results reach
 * the screen through observers registered in onCreate. When the default wallet arrives in
 * onWalletChanged, it loads balances and fee data and starts a first gas or bandwidth estimate.
 * Text watchers on amount, recipient, gas price and gas limit re-enable the send button, redraw
 * fee totals and queue estimates through SendHandler with a one-second delay. The send button runs
 * a per-chain validate step, then either builds the transaction without a password (watch wallets)
 * or asks for a password and signs. Signed data, sign-message data or a Ledger payload then opens
 * the next screen, whose result returns through onActivityResult.
 */
package com.brilefen.wallet.model.transaction;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.CaptureActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.transaction.bean.BTCGas;
import com.brilefen.wallet.model.transaction.bean.EthGas;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.view.JustifyTextView;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.book.AddressBookActivity;
import com.selmedex.qpocket.model.ledger.LedgerSignReactActivity;
import com.selmedex.qpocket.model.wallet.SignMessageShowActivity;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;
import com.selmedex.qpocket.view.SwitchButton;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Sha256Hash;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressFormatValidator;
import unnamed.TransactionParser;
import unnamed.PermissionHelper;
import unnamed.PermissionMessageUtils;
import unnamed.AddressFormatter;
import unnamed.SegWitAddressUtil;
import unnamed.AccountLoader;
import unnamed.UnitConverter;
import unnamed.HexUtils;
import unnamed.PasswordDialogHelper;
import unnamed.TokenListPopup;
import unnamed.AccountSyncNotifier;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.DecimalInputFilter;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.TokenDao;
import unnamed.BandwidthResource;
import unnamed.AddressValidator;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.UtxoStore;
import unnamed.Secp256k1Signer;
import unnamed.BalanceSelectorDialog;

/**
 * 交易创建界面.
 */
public class TransactionCreateActivity extends BaseActivity {
    public EditText amountInput;
    public EditText addressInput;
    public TextView halfHourFeeText;
    public TextView halfHourFiatText;
    public TextView fastFeeHint;
    public TextView fastFeeText;
    public TextView fastFeeFiatText;

    public TextView tokenSymbolView;
    public View progressView;
    public TextView balanceText;
    public View sendButton;
    public View advancedView;
    public View gasLoadingView;
    public View gasErrorView;
    public View feeInfoView;

    public TextView totalFeeText;
    public TextView totalFeeFiatText;
    public TextView fiatHintView;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Token whose symbol names the currency the QKC fee is paid in. initData sets it to TokenDao's
     * default token and applyToken replaces it. Its refund percentage scales the gas price, and
     * its reserve balance must cover the converted fee in validateQkcSend.
     */
    public QWToken selectedToken;
    /**
     * Main-coin balance in smallest units, reset to zero at the start of refreshBalances. For QKC
     * it sums only native-token entries on the sender's own chain and shard; for the other chains
     * it is the single eth, btc or trx entry.
     */
    public BigInteger nativeBalance;
    /**
     * Balance of the asset actually being sent, in its smallest unit. For QKC it adds up every
     * entry with the sent symbol across all shards, so it can exceed what the sender's own shard
     * holds.
     */
    public BigInteger availableBalance;
    /**
     * Sender address, taken from the "key_from" extra. When that is empty, refreshBalances fills
     * it from the wallet: the current address for ETH, BTC and TRX, or the share address for QKC.
     */
    public String fromAddress;
    public EthGas ethGas;
    public QWWallet wallet;
    public JustifyTextView fromAddressView;

    public TransactionModelFactory viewModelFactory;
    public TransactionViewModel viewModel;

    public SendHandler sendHandler;

    /**
     * Largest number of fraction digits the amount watcher keeps. refreshBalances lowers it to 8
     * for BTC accounts.
     */
    public int maxDecimals = 14;
    /**
     * Token being sent, or null when the chain's own coin is sent. It comes from the "key_token"
     * parcelable extra, or is looked up by the "key_token_address" extra when the parcel is
     * absent.
     */
    public QWToken contractToken;

    public View slowFeeOption;
    public View mediumFeeOption;
    public View fastFeeOption;

    public TokenListPopup tokenPicker;

    /**
     * Symbol handed to the fiat conversion of the typed amount. It starts as "qkc" and becomes the
     * contract token's lowercase symbol or the chain coin's symbol.
     */
    public String nativeSymbol;

    /**
     * Read from the "key_not_toast" extra and only passed on to the send and sign screens.
     */
    public boolean notToast;
    /**
     * Base gas price in gwei, kept as text. setGasPrice overwrites it. applyToken multiplies it by
     * a token's refund percentage, and the QKC shard checks use it to reserve a fee per shard.
     */
    public String gasPriceGwei = "10";
    //Trx部分
    public TextView bandwidthText;
    public TextView bandwidthBpText;
    /**
     * TRX fee for the current estimate, in whole-coin units. updateBandwidthView sets it to the
     * required bandwidth divided by 100000 when no bandwidth pool covers the send, and to 0
     * otherwise.
     */
    public double bandwidthBp;
    /**
     * Set in initData from the first non-empty address it finds. It picks the TRX branches in
     * refreshSendButton, openSendScreen and openSignMessage.
     */
    public boolean isTrxAddress;
    /**
     * Sender address decoded by refreshBalances for TRX accounts. While it is non-null, the amount
     * and address watchers run estimateFee instead of validateAndSubmit.
     */
    public byte[] trxAddressBytes;

    /**
     * Gas-token choices for the QKC token picker, rebuilt by refreshBalances. It holds native
     * type-1 tokens with a positive balance on the sender's chain and shard, plus the default
     * token. It stays null for other chains, which keeps the picker closed.
     */
    public ArrayList<QWBalance> tokenBalances;
    /**
     * Address written to and read from the saved-instance bundle under "current_address".
     * onWalletChanged refreshes it with the wallet's current address.
     */
    public String savedAddress;


    //BTC部分
    public boolean isBtcAddress;
    /**
     * For BTC accounts this field holds the fee rate in satoshis per byte, and the gas-limit field
     * holds an estimated transaction size that is multiplied by it.
     */
    public EditText gasPriceInput;
    public EditText gasLimitInput;

    /**
     * Values from a result that arrived before initData created the input views. initData applies
     * them once and then clears them to "".
     */
    public String pendingAddress;
    public String pendingBalance;
    /**
     * Estimated TRX fee for a maximum-amount send. A value of -1 means no estimate has been made
     * yet; fillMaxAmount sets it to 0 or to a fee in TRX.
     */
    public double pendingBpFee = -1;

    /**
     * Fee tiers for BTC. A non-null value makes the slow, medium and fast options work, and BTC
     * tiers win over ETH tiers when both are set.
     */
    public BTCGas btcGas;
    /**
     * Unspent outputs of a BTC account, loaded by loadAccount from local storage. BTC size
     * estimates, max-amount and sends all need it; when it is null or empty they stop early.
     */
    public List<UTXO> utxos;

    public TextView slowFeeText;
    public TextView slowFeeFiatText;
    public TextView mediumWaitText;
    public TextView slowWaitText;

    /**
     * Debounces estimates. Message 1 re-runs validateAndSubmit and message 2 re-runs estimateFee.
     * The activity is held weakly, so a queued delayed message does not keep a closed screen
     * reachable.
     */
    public static class SendHandler extends Handler {
        public WeakReference<TransactionCreateActivity> activityRef;

        public SendHandler(TransactionCreateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCreateActivity activity = activityRef.get();
            // A message that fires after the screen is gone or finishing is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both callers skip queuing while a message of the same kind is pending. Edits made
            // during the one-second wait therefore collapse into the single run that happens when
            // it fires.
            if (msg.what == 1) {
                activity.validateAndSubmit(false);
            } else if (msg.what == 2) {
                activity.estimateFee(false);
            }
        }
    }

    /**
     * 显示代币列表.
     */
    public final void showTokenPicker(View anchor) {
        // The popup is created once and reused; only its adapter is replaced on each show.
        if (tokenPicker == null) {
            tokenPicker = new TokenListPopup(this);
            // Picking the already selected gas token does nothing. A token whose refund percentage
            // is already known is applied at once. Otherwise the view model loads it, and the
            // result comes back through selectedTokenGasInfo to onTokenSelected.
            tokenPicker.setOnTokenClickListener((position, item) -> {
                QWToken token = ((QWBalance) item).getQWToken();
                QWToken current = TransactionCreateActivity.this.selectedToken;
                if (current != null && TextUtils.equals(current.getAddress(), token.getAddress())) {
                    return;
                }
                if (token.getRefundPercentage() != null) {
                    onTokenSelected(token);
                } else {
                    viewModel.loadSelectedTokenGasInfo(token, fromAddress);
                }
            });
        }
        // A fresh adapter per show lets the check mark follow the current selectedToken symbol.
        tokenPicker.setTokenAdapter(new BalanceAdapter(tokenBalances, selectedToken.getSymbol()));
        // When the soft keyboard is up, it is hidden first and the popup opens 100 ms later.
        // Otherwise the popup opens at once, offset by 175 dp converted to pixels.
        if (isKeyboardVisible()) {
            closeKeyboard(gasPriceInput);
            gasPriceInput.postDelayed(() -> {
                tokenPicker.showAt(anchor, (int) DensityUtils.dpToPx(175));
            }, 100L);
        } else {
            tokenPicker.showAt(anchor, (int) DensityUtils.dpToPx(175));
        }
    }

    /**
     * List adapter for the token picker. Each row shows an uppercased symbol, with a check icon on
     * the row whose symbol matches the one given to the constructor.
     */
    public static class BalanceAdapter extends BaseAdapter {
        public ArrayList<QWBalance> tokens;
        public String selectedSymbol;

        public BalanceAdapter(ArrayList<QWBalance> accounts, String symbol) {
            tokens = accounts;
            selectedSymbol = symbol;
        }

        @Override
        public int getCount() {
            return tokens.size();
        }

        @Override
        public Object getItem(int position) {
            return tokens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Standard view-holder reuse: a new row is inflated and tagged with its holder, and a
            // recycled row gives the holder back from its tag.
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.item_token_pick, null);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.pick_icon);
                holder.symbolText = view.findViewById(R.id.symbol_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            QWToken token = tokens.get(position).getQWToken();
            holder.symbolText.setText(token.getSymbol().toUpperCase());
            // The comparison uses the row's uppercased symbol, so it only matches when
            // selectedSymbol is also uppercase.
            if (TextUtils.equals(selectedSymbol, token.getSymbol().toUpperCase())) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            return view;
        }

        public static class ViewHolder {
            public ImageView icon;
            public TextView symbolText;
        }
    }

    public final void scanQrCode() {
        // The capture screen gets the contract token address, or "" for the chain coin, together
        // with the account type.
        String address = (isTokenSelected()) ? contractToken.getAddress() : "";
        CaptureActivity.startForTokenScan(this, wallet, address, wallet.getCurrentAccount().getType());
        AnalyticsTracker.trackScanAddress(this, wallet.getCurrentAddress());
        AnalyticsTracker.trackScanToken(TransactionCreateActivity.this, isTokenSelected() ? contractToken.getSymbol() : getNativeSymbol());
    }

    /**
     * The checks run in order ETH, TRX, then any BTC kind; every other account falls through to
     * "qkc".
     */
    public final String getNativeSymbol() {
        if (wallet.getCurrentAccount().isEth()) {
            return "eth";
        } else if (wallet.getCurrentAccount().isTRX()) {
            return "trx";
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            return "btc";
        } else {
            return "qkc";
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field disables sending and blanks the fiat line, and skips the estimate
            // bookkeeping below.
            if (TextUtils.isEmpty(s)) {
                sendButton.setEnabled(false);
                fiatHintView.setText("");
            } else {
                String inputStr = s.toString().trim();
                // A leading separator is rewritten as "0." or "0,". Setting the text re-enters
                // this watcher, and the local copy is also replaced so the rest of this pass uses
                // the rewritten text.
                if (inputStr.startsWith(".")) {
                    s = "0.";
                    amountInput.setText("0.");
                    amountInput.setSelection(2);
                } else if (inputStr.startsWith(",")) {
                    s = "0,";
                    amountInput.setText("0,");
                    amountInput.setSelection(2);
                }
                //限制小数位数
                if (inputStr.contains(".") &&
                        s.length() - 1 - s.toString().indexOf(".") > maxDecimals) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + maxDecimals + 1);
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                } else if (inputStr.contains(",") &&
                        s.length() - 1 - s.toString().indexOf(",") > maxDecimals) {
                    s = s.toString().subSequence(0, s.toString().indexOf(",") + maxDecimals + 1);
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                }

                // The fiat lookup uses the sender address when known, and falls back to the
                // wallet's current address. Before the wallet arrives both are empty and the hint
                // is left unchanged.
                String address;
                if (!TextUtils.isEmpty(fromAddress)) {
                    address = fromAddress;
                } else {
                    address = getCurrentAddress2();
                }
                if (!TextUtils.isEmpty(address)) {
                    //法币汇率
                    String fiatStr = ChannelUtils.formatAmountFiat(getApplicationContext(), address,
                            nativeSymbol, s.toString());
                    fiatHintView.setText(fiatStr);
                }
                refreshSendButton();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Amount edits estimate at once, with no delay. TRX senders get a bandwidth estimate
            // and the other chains a gas or size estimate.
            if (trxAddressBytes != null) {
                estimateFee(false);
            } else {
                validateAndSubmit(false);
            }
        }
    };

    public final boolean isNativeToken() {
        // A token counts as native only when it is present, flagged native and of type 1. QKC
        // sends then pass its address as the transfer currency instead of the fixed "0x8bb0"
        // value.
        boolean isNativeToken = contractToken != null && contractToken.isNative() && (1 == contractToken.getType());
        return isNativeToken;
    }

    public final boolean isTokenSelected() {
        return contractToken != null;
    }

    /**
     * Returns "" until onWalletChanged has stored a wallet.
     */
    public final String getCurrentAddress2() {
        if (wallet != null) {
            return wallet.getCurrentAddress();
        }
        return "";
    }

    private TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke refreshes the button state, but estimates are only queued once the
            // edit is complete.
            refreshSendButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recipient edits use the delayed path. A one-second handler message is queued, and
            // further edits are ignored while it waits.
            if (trxAddressBytes != null) {
                estimateFee(true);
            } else {
                validateAndSubmit(true);
            }
        }
    };

    /**
     * Enables or disables the send button and redraws the fee total. The branch depends on the
     * chain flags chosen in initData. The ETH/QKC branch also requires a gas limit and a gas price
     * that parses and is above zero.
     */
    public final void refreshSendButton() {
        if (isTrxAddress) {
            if (TextUtils.isEmpty(amountInput.getText()) || TextUtils.isEmpty(addressInput.getText())) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        } else if (isBtcAddress) {
            CharSequence gasPrice = gasPriceInput.getText();
            CharSequence gasLimit = gasLimitInput.getText();
            // BTC needs an amount, a recipient and a fee rate. The size field is filled by the
            // app, not typed, so it is not required for the button.
            if (TextUtils.isEmpty(amountInput.getText())
                    || TextUtils.isEmpty(addressInput.getText())
                    || TextUtils.isEmpty(gasPrice)) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
            if (wallet != null) {
                // The size is empty until onWalletChanged fills in its default after this call.
                if (!TextUtils.isEmpty(gasPrice) && !TextUtils.isEmpty(gasLimit)) {
                    long gasPriceLong = Long.parseLong(gasPrice.toString());
                    long gasLimitLong = Long.parseLong(gasLimit.toString());
                    String feeStr = AddressFormatter.satoshiToBtc("" + (gasPriceLong * gasLimitLong));
                    float fee = Float.parseFloat(feeStr);
                    totalFeeText.setText(ChannelUtils.formatFee(fee));

                    //法币汇率
                    String fiat = ChannelUtils.formatBtcFiat(getApplicationContext(), "btc",
                            feeStr);
                    totalFeeFiatText.setText(fiat);
                } else {
                    totalFeeText.setText("0");
                    String fiat = ChannelUtils.formatBtcFiat(getApplicationContext(), "btc", "0");
                    totalFeeFiatText.setText(fiat);
                }
            } else {
                totalFeeText.setText("");
                totalFeeFiatText.setText("");
            }
        } else {
            CharSequence gasPrice = gasPriceInput.getText();
            CharSequence gasLimit = gasLimitInput.getText();
            if (TextUtils.isEmpty(amountInput.getText())
                    || TextUtils.isEmpty(addressInput.getText())
                    || TextUtils.isEmpty(gasLimit)
                    || TextUtils.isEmpty(gasPrice)
                    || !isNumeric(gasPrice)
                    || Double.parseDouble(gasPrice.toString()) <= 0) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
            if (wallet != null) {
                // A QKC sender is told apart from an ETH sender by the format of the wallet's
                // current address.
                if (AddressFormatter.isQkcAddress(wallet.getCurrentAddress())) {

                    //qkc的可能是其它Symbol
                    String tokenSymbol = "qkc";
                    // The QKC fee is priced in the chosen gas token, so its fiat value uses that
                    // token's symbol rather than "qkc".
                    if (selectedToken != null) {
                        tokenSymbol = selectedToken.getSymbol();
                    }
                    if (!TextUtils.isEmpty(gasPrice) && !TextUtils.isEmpty(gasLimit)) {

                        // Fee in wei = gas price in gwei converted to wei × gas limit. For
                        // example, 10 gwei × 21000 gives 210000 gwei, shown as 0.00021 with 9
                        // fraction digits.
                        BigInteger wei = AddressFormatter.gweiToWei(gasPrice.toString())
                                .multiply(new BigInteger(gasLimit.toString()));
                        String feeStr = AddressFormatter.weiToEtherWithScale(wei.toString(), true, 9);
                        totalFeeText.setText(feeStr);

                        //法币汇率
                        String fiat = ChannelUtils.formatTokenFiat(getApplicationContext(), tokenSymbol,
                                feeStr);
                        totalFeeFiatText.setText(fiat);
                    } else {
                        totalFeeText.setText("0");
                        String fiat = ChannelUtils.formatTokenFiat(getApplicationContext(), tokenSymbol, "0");
                        totalFeeFiatText.setText(fiat);
                    }
                } else if (!TextUtils.isEmpty(gasPrice) && !TextUtils.isEmpty(gasLimit)) {
                    BigInteger wei = AddressFormatter.gweiToWei(gasPrice.toString())
                            .multiply(new BigInteger(gasLimit.toString()));
                    String feeStr = AddressFormatter.weiToEther(wei.toString(), true);
                    float fee = Float.parseFloat(feeStr);
                    totalFeeText.setText(ChannelUtils.formatFee(fee));

                    //法币汇率
                    String fiat = ChannelUtils.formatEthFiat(getApplicationContext(), "eth",
                            feeStr);
                    totalFeeFiatText.setText(fiat);
                } else {
                    totalFeeText.setText("0");
                    String fiat = ChannelUtils.formatTokenFiat(getApplicationContext(), "eth", "0");
                    totalFeeFiatText.setText(fiat);
                }
            } else {
                totalFeeText.setText("");
                totalFeeFiatText.setText("");
            }
        }
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, so a comma used as the decimal
     * separator fails this test.
     */
    public final boolean isNumeric(CharSequence charSequence) {
        try {
            Double.parseDouble(charSequence.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Watches the gas-price (or BTC fee-rate) field.
     */
    public class GasPriceWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshSendButton();
            // For BTC the fee rate is part of the size estimate, so a new rate queues a delayed
            // re-estimate.
            if (isBtcAddress) {
                validateAndSubmit(true);
            }
            // A hand-typed price no longer matches a tier, so all three tier options are unmarked.
            // The select methods set the text first and mark their option afterwards, so this
            // clearing runs before the mark.
            if (ethGas != null || btcGas != null) {
                slowFeeOption.setBackgroundResource(R.drawable.bg_fee);
                slowFeeOption.setSelected(false);
                mediumFeeOption.setBackgroundResource(R.drawable.bg_fee);
                mediumFeeOption.setSelected(false);
                fastFeeOption.setBackgroundResource(R.drawable.bg_fee);
                fastFeeOption.setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Watches the gas-limit (or BTC size) field.
     */
    public class GasLimitWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                sendButton.setEnabled(false);
            }
            refreshSendButton();
            // The tier labels show tier price × limit, so a new limit redraws them. ETH tiers are
            // used only when the current address is an ETH address; BTC tiers are used only on BTC
            // accounts.
            if (ethGas != null && wallet != null &&
                    AddressValidator.isEthAddress(wallet.getCurrentAddress())) {
                updateEthFees(s.toString());
            } else if (btcGas != null && isBtcAddress) {
                updateBtcFees(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Receives the ETH fee tiers; a null value means loading failed.
     */
    public final void onEthGasLoaded(EthGas gas) {
        gasLoadingView.setVisibility(View.GONE);
        if (gas != null) {
            // After the tiers are stored, the medium tier is preselected, which writes its average
            // price into the gas-price field. On failure the error hint shows, and the retry
            // button in initData can reload.
            ethGas = gas;
            updateEthFees(gasLimitInput.getText().toString().trim());
            selectMediumFee();
        } else {
            gasErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * BTC counterpart of onEthGasLoaded. The medium choice writes the half-hour fee rate into the
     * price field.
     */
    public final void onBtcGasLoaded(BTCGas gas) {
        gasLoadingView.setVisibility(View.GONE);
        if (gas != null) {
            btcGas = gas;
            updateBtcFees(gasLimitInput.getText().toString().trim());
            selectMediumFee();
        } else {
            gasErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新选中的token信息
     *
     * @param token 选中的token
     */
    public final void applyToken(QWToken token) {
        // A null token (failed lookup) skips the update but still re-runs the estimate at the end.
        if (token != null) {
            selectedToken = token;
            tokenSymbolView.setText(token.getSymbol().toUpperCase());
            //设置新的价格
            BigDecimal basePrice = new BigDecimal(gasPriceGwei);
            BigDecimal tokenPrice = basePrice.multiply(token.getRefundPercentage());
            String tokenPriceStr = tokenPrice.stripTrailingZeros().toPlainString();
            gasPriceInput.setText(tokenPriceStr);

            //更新balancelist中的token
            if (tokenBalances != null) {
                for (QWBalance balance : tokenBalances) {
                    QWToken token2Edit = balance.getQWToken();
                    if (TextUtils.equals(token2Edit.getAddress(), token.getAddress())) {
                        token2Edit.setRefundPercentage(token.getRefundPercentage());
                        token2Edit.setReserveTokenBalance(token.getReserveTokenBalance());
                    }
                }
            }
        }
        validateAndSubmit(false);
    }

    public final void onTokenSelected(QWToken token) {
        // A null value from selectedTokenGasInfo means the token data could not be fetched. A
        // dialog that cannot be cancelled reports this, and the current token stays.
        if (token == null) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentRes(R.string.token_get_info_fail_tip);
            dialog.setPositiveButton(R.string.ok, v -> dialog.dismiss());
            dialog.show();
        } else {
            applyToken(token);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate. viewModelFactory, which the provider below reads,
        // is not assigned anywhere in this class.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedAddress = savedInstanceState.getString("current_address");
        }
        // The handler has to exist before observers or watchers can call validateAndSubmit or
        // estimateFee, because their delayed path posts to it.
        sendHandler = new SendHandler(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        // Each view-model stream is routed to one handler on this screen. The wallet stream starts
        // the first load, and findDefaultWallet at the end triggers it.
        viewModel.defaultWallet().observe(this, this::onWalletChanged);
        viewModel.signedTransaction().observe(this, this::openSendScreen);
        viewModel.signMessage().observe(this, this::openSignMessage);
        viewModel.ledgerSignData().observe(this, this::openLedgerSign);
        viewModel.progress().observe(this, this::setLoading);
        // Ledger and send errors both hide the progress overlay; only a send error also shows a
        // toast.
        viewModel.ledgerError().observe(this, error -> setLoading(false));
        viewModel.sendError().observe(this, error -> {
            setLoading(false);
            ToastUtils.show(this, R.string.send_transaction_fail);
        });
        viewModel.gasPrice().observe(this, this::setGasPrice);
        viewModel.gasLimit().observe(this, this::setGasLimit);
        viewModel.bandwidthCost().observe(this, this::updateBandwidthView);
        viewModel.ethGas().observe(this, this::onEthGasLoaded);
        viewModel.btcGas().observe(this, this::onBtcGasLoaded);
        viewModel.tokenGasInfo().observe(this, this::applyToken);
        viewModel.selectedTokenGasInfo().observe(this, this::onTokenSelected);
        // The result of claimTrxFee comes back here, and fillMaxAmount fills the amount field with
        // it.
        viewModel.maxBandwidthCost().observe(this, this::fillMaxAmount);
        viewModel.accountUpdated().observe(this, this::loadAccount);
        viewModel.findDefaultWallet();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The "wallet_address" extra is the recipient to prefill, and "key_balance" is an amount
        // to prefill; "key_from" is the sender.
        String fromAdd = getIntent().getStringExtra("wallet_address");
        String balance = getIntent().getStringExtra("key_balance");
        fromAddress = getIntent().getStringExtra("key_from");
        notToast = getIntent().getBooleanExtra("key_not_toast", false);
        contractToken = getIntent().getParcelableExtra("key_token");
        String address = getIntent().getStringExtra("key_token_address");
        // The lookup by address only runs when no token parcel was passed.
        loadTokenByAddress(address);
        totalFeeText = findViewById(R.id.total_fee_text);
        totalFeeFiatText = findViewById(R.id.total_fee_fiat_text);
        feeInfoView = findViewById(R.id.fee_info_container);
        slowFeeOption = findViewById(R.id.low_fee_option);
        slowFeeOption.setOnClickListener((v) -> selectSlowFee());
        slowWaitText = findViewById(R.id.slow_wait_text);
        slowFeeText = findViewById(R.id.slow_fee_text);
        slowFeeFiatText = findViewById(R.id.slow_fee_fiat_text);
        mediumFeeOption = findViewById(R.id.medium_fee_option);
        mediumFeeOption.setOnClickListener((v) -> selectMediumFee());
        mediumWaitText = findViewById(R.id.medium_wait_text);
        halfHourFeeText = findViewById(R.id.half_hour_fee_text);
        halfHourFiatText = findViewById(R.id.half_hour_fiat_text);
        fastFeeOption = findViewById(R.id.fast_fee_option);
        fastFeeOption.setOnClickListener((v) -> selectFastFee());
        fastFeeHint = findViewById(R.id.fast_wait_text);
        fastFeeText = findViewById(R.id.fast_fee_text);
        fastFeeFiatText = findViewById(R.id.fast_fee_fiat_text);
        gasLoadingView = findViewById(R.id.fee_progress_bar);
        gasErrorView = findViewById(R.id.gas_error_hint);
        View refreshButton = findViewById(R.id.refresh_textview);
        // The retry button reloads the fee tiers for BTC or ETH after a failed load, but only when
        // the device is online.
        refreshButton.setOnClickListener((v) -> {
            if (!NetworkUtils.isConnected(getApplicationContext())) {
                ToastUtils.show(this, R.string.network_error);
                return;
            }
            gasLoadingView.setVisibility(View.VISIBLE);
            gasErrorView.setVisibility(View.GONE);
            if (isBtcAddress) {
                viewModel.loadBtcGas();
            } else {
                viewModel.loadEthGas();
            }
        });
        advancedView = findViewById(R.id.advance_options_container);
        SwitchButton switchButton = findViewById(R.id.switch_button);
        switchButton.setChecked(false);
        // Switching on the advanced options scrolls to the bottom. The scroll is posted so it runs
        // after the newly shown section has been laid out.
        switchButton.setOnCheckedChangeListener((btn, checked) -> {
            if (checked) {
                advancedView.setVisibility(View.VISIBLE);
                advancedView.post(() -> {
                    NestedScrollView scrollView = findViewById(R.id.scroll_view);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                });
            } else {
                advancedView.setVisibility(View.GONE);
            }
        });

        topBar.setTitle(R.string.scene_send);
        topBar.setRightImage(R.drawable.qrcode_blue);
        topBar.setRightImageClickListener(v -> checkCameraPermission());

        View addressBookButton = findViewById(R.id.contact_book_button);
        addressBookButton.setOnClickListener(v -> openAddressBook());

        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> onSendClicked());
        sendButton.setEnabled(false);
        balanceText = findViewById(R.id.balance_text);
        fromAddressView = findViewById(R.id.from_address_text);
        fiatHintView = findViewById(R.id.amount_input_hit);
        amountInput = findViewById(R.id.amount_input);
        amountInput.addTextChangedListener(amountWatcher);

        addressInput = findViewById(R.id.send_address_input);
        addressInput.addTextChangedListener(addressWatcher);

        gasPriceInput = findViewById(R.id.gas_price_value);
        gasPriceInput.addTextChangedListener(new GasPriceWatcher());

        gasLimitInput = findViewById(R.id.gas_limit_value);
        gasLimitInput.addTextChangedListener(new GasLimitWatcher());

        tokenSymbolView = findViewById(R.id.token_symbol_text);
        tokenSymbolView.setText(getString(R.string.select_token));
        tokenSymbolView.setOnClickListener(this::onTokenPickerClick);

        // QKC fees default to the default token until the user picks another gas token.
        selectedToken = TokenDao.getDefaultToken();
        nativeSymbol = "qkc";
        // The starting gas price is the base-unit value converted to gwei with no decimals, which
        // gives "10" and matches gasPriceGwei's default.
        gasPriceInput.setText(AddressFormatter.fromBaseUnitWithScale("10000000000", UnitConverter.Unit.GWEI, 0));
        // A non-native contract token starts with a gas limit of 1000000. Any token also relabels
        // the balance caption with its symbol and switches the fiat symbol to it.
        if (isTokenSelected()) {
            if (!isNativeToken()) {
                gasLimitInput.setText("1000000");
            }
            TextView tokenSymbolText = findViewById(R.id.pre_balance_text);
            tokenSymbolText.setText(contractToken.getSymbol().toUpperCase());

            nativeSymbol = contractToken.getSymbol().toLowerCase();
        }
        // Setting these texts fires the watchers. Those return early while wallet is still null,
        // because validateAndSubmit and refreshSendButton check it.
        addressInput.setText(fromAdd);
        fromAddressView.setText(fromAddress);
        if (!TextUtils.isEmpty(balance)) {
            amountInput.setText(balance);
            amountInput.setSelection(balance.length());
        }
        // Values from onActivityResult that came before the views existed are applied now and
        // cleared, so they apply only once.
        if (!TextUtils.isEmpty(pendingAddress)) {
            addressInput.setText(pendingAddress);
            pendingAddress = "";
        }
        if (!TextUtils.isEmpty(pendingBalance)) {
            amountInput.setText(pendingBalance);
            pendingBalance = "";
        }
        progressView = findViewById(R.id.progress_group);
        ViewCompat.setElevation(progressView, DensityUtils.dpToPx(3));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::refreshData);

        View reservedView = findViewById(R.id.reserved_balance);
        // Tapping the reserved-balance view fills in the largest amount that can be sent.
        reservedView.setOnClickListener(v -> setMaxAmount());

        // The chain type comes from the first non-empty address among the prefilled recipient, the
        // sender and the "current_account_address" extra. When neither flag is set, the ETH/QKC
        // branches are used.
        if (!TextUtils.isEmpty(fromAdd)) {
            isTrxAddress = AddressFormatValidator.isTrxAddress(fromAdd);
            isBtcAddress = SegWitAddressUtil.isValidAddress(fromAdd);
        } else if (!TextUtils.isEmpty(fromAddress)) {
            isTrxAddress = AddressFormatValidator.isTrxAddress(fromAddress);
            isBtcAddress = SegWitAddressUtil.isValidAddress(fromAddress);
        } else {
            String address1 = getIntent().getStringExtra("current_account_address");
            if (!TextUtils.isEmpty(address1)) {
                isTrxAddress = AddressFormatValidator.isTrxAddress(address1);
                isBtcAddress = SegWitAddressUtil.isValidAddress(address1);
            }
        }

        // TRX shows the bandwidth panel. BTC starts with a fee rate of 16 in the price field.
        if (isTrxAddress) {
            showBandwidth();
        } else if (isBtcAddress) {
            gasPriceInput.setText("16");
        }
    }

    /**
     * Swaps the byte-size panel for the bandwidth panel and looks up its labels.
     */
    public final void showBandwidth() {
        View bandBytes = findViewById(R.id.band_bytes_container);
        bandBytes.setVisibility(View.GONE);

        View bandWidth = findViewById(R.id.bandwidth_container);
        bandWidth.setVisibility(View.VISIBLE);
        bandwidthText = findViewById(R.id.bandwidth_text);
        bandwidthBpText = findViewById(R.id.bandwidth_bp);
        // The current fee is turned back into bandwidth units for the label; for example, 0.0028 ×
        // 100000 = 280. updateBandwidthView then recomputes bandwidthBp from that number.
        updateBandwidthView((int) (bandwidthBp * 100000));
    }

    public final void onTokenPickerClick(View v) {
        // Only QKC accounts fill tokenBalances, so the picker never opens on other chains or
        // before balances load.
        if (tokenBalances != null && !tokenBalances.isEmpty()) {
            showTokenPicker(v);
        }
    }

    public final void selectSlowFee() {
        // Tapping the option that is already marked, or any option before tiers have loaded, does
        // nothing.
        if (slowFeeOption.isSelected()) {
            return;
        }
        if (ethGas == null && btcGas == null) {
            return;
        }
        String priceStr;
        if (btcGas != null) {
            priceStr = btcGas.getHourFee() + "";
        } else {
            // The ETH safe-low price is cut to an integer, so 12.7 gwei is written as "12".
            priceStr = (int) ethGas.getSafeLow() + "";
        }
        // Setting the text fires GasPriceWatcher, which unmarks all options; the marking below
        // must therefore come after it.
        gasPriceInput.setText(priceStr);
        if (gasPriceInput.hasFocus()) {
            gasPriceInput.setSelection(priceStr.length());
        }
        slowFeeOption.setBackgroundResource(R.drawable.bg_fee_checked);
        slowFeeOption.setSelected(true);
        mediumFeeOption.setBackgroundResource(R.drawable.bg_fee);
        mediumFeeOption.setSelected(false);
        fastFeeOption.setBackgroundResource(R.drawable.bg_fee);
        fastFeeOption.setSelected(false);
    }

    public final void selectMediumFee() {
        // Same flow as selectSlowFee, using the half-hour BTC rate or the ETH average price.
        if (mediumFeeOption.isSelected()) {
            return;
        }
        if (ethGas == null && btcGas == null) {
            return;
        }
        String priceStr;
        if (btcGas != null) {
            priceStr = btcGas.getHalfHourFee() + "";
        } else {
            priceStr = (int) ethGas.getAverage() + "";
        }
        gasPriceInput.setText(priceStr);
        if (gasPriceInput.hasFocus()) {
            gasPriceInput.setSelection(priceStr.length());
        }
        slowFeeOption.setBackgroundResource(R.drawable.bg_fee);
        slowFeeOption.setSelected(false);
        mediumFeeOption.setBackgroundResource(R.drawable.bg_fee_checked);
        mediumFeeOption.setSelected(true);
        fastFeeOption.setBackgroundResource(R.drawable.bg_fee);
        fastFeeOption.setSelected(false);
    }

    public final void selectFastFee() {
        // Same flow as selectSlowFee, using the fastest BTC rate or the ETH fast price.
        if (fastFeeOption.isSelected()) {
            return;
        }
        if (ethGas == null && btcGas == null) {
            return;
        }
        String priceStr;
        if (btcGas != null) {
            priceStr = btcGas.getFastestFee() + "";
        } else {
            priceStr = (int) ethGas.getFast() + "";
        }
        gasPriceInput.setText(priceStr);
        if (gasPriceInput.hasFocus()) {
            gasPriceInput.setSelection(priceStr.length());
        }

        slowFeeOption.setBackgroundResource(R.drawable.bg_fee);
        slowFeeOption.setSelected(false);
        mediumFeeOption.setBackgroundResource(R.drawable.bg_fee);
        mediumFeeOption.setSelected(false);
        fastFeeOption.setBackgroundResource(R.drawable.bg_fee_checked);
        fastFeeOption.setSelected(true);
    }

    /**
     * Quietly checks the form and, when it is complete, asks the view model for a gas-limit or BTC
     * size estimate. It returns false without any message on every failed check. It returns true
     * when an estimate was requested or queued; onWalletChanged uses a false return on ETH to fall
     * back to submitTokenTx.
     */
    public final boolean validateAndSubmit(boolean delay) {
        if (wallet == null) {
            return false;
        }
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            return false;
        }
        // While a delayed run is pending, new requests are dropped; the pending run reads the
        // fields when it fires.
        if (sendHandler != null && sendHandler.hasMessages(1)) {
            return false;
        }
        if (TextUtils.isEmpty(amountInput.getText())) {
            return false;
        } else {
            String amountStr = amountInput.getText().toString().trim();
            // This step only rejects empty or non-positive amounts, so the ETHER unit is used
            // whatever the chain or token.
            BigDecimal value = UnitConverter.toSmallestUnit(amountStr, UnitConverter.Unit.ETHER);
            if (value.compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }
        }

        String toAddress;
        // All BTC accounts get past an empty recipient here. ETH and QKC recipients are
        // format-checked below; TRX and BTC recipients are not.
        if (TextUtils.isEmpty(addressInput.getText()) && !wallet.getCurrentAccount().isAllBTC()) {
            return false;
        } else {
            toAddress = addressInput.getText().toString().trim();
        }

        if (wallet.getCurrentAccount().isEth()) {
            if (!AddressValidator.isEthAddress(toAddress)) {
                return false;
            }
        } else if (wallet.getCurrentAccount().isQKC()) {
            if (!AddressFormatter.isQkcAddress(toAddress)) {
                return false;
            }
        }

        //timer delay validate
        if (delay) {
            // Delayed requests come back through SendHandler as validateAndSubmit(false) one
            // second later.
            sendHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            if (wallet.getCurrentAccount().isEth()) {
                if (isTokenSelected()) {
                    String amountStr = amountInput.getText().toString().trim();
                    // Token estimates need the amount in the token's base unit, so the estimate
                    // matches the real transfer call.
                    viewModel.estimateEthTokenGasLimit(fromAddress,
                            toAddress,
                            contractToken.getAddress(),
                            AddressFormatter.toBaseUnit(amountStr, contractToken.getTokenUnit()));
                } else {
                    viewModel.estimateEthGasLimit(fromAddress, toAddress);
                }
            } else if (wallet.getCurrentAccount().isAllBTC()) {
                // A BTC size estimate needs the unspent outputs, the fee rate and the amount in
                // CONG base units.
                if (utxos == null || utxos.isEmpty()) {
                    return false;
                }
                String amountStr = amountInput.getText().toString().trim();
                if (TextUtils.isEmpty(gasPriceInput.getText())) {
                    return false;
                }
                long satoshiPerByte = Long.parseLong(gasPriceInput.getText().toString());

                viewModel.estimateBtcTxSize(utxos, fromAddress,
                        AddressFormatter.toBaseUnit(amountStr, UnitConverter.Unit.CONG),
                        satoshiPerByte);
            } else {
                // Non-native QKC tokens are estimated as token transfers with "0x8bb0" and the gas
                // token's address. Native tokens and the chain coin go through estimateQkcGasLimit
                // with their currency address.
                if (isTokenSelected() && !isNativeToken()) {
                    String amountStr = amountInput.getText().toString().trim();
                    viewModel.estimateQkcTokenGasLimit(fromAddress,
                            toAddress,
                            contractToken.getAddress(),
                            AddressFormatter.toBaseUnit(amountStr, contractToken.getTokenUnit()),
                            "0x8bb0",
                            selectedToken.getAddress());
                } else {
                    viewModel.estimateQkcGasLimit(fromAddress,
                            toAddress,
                            isNativeToken() ? contractToken.getAddress() : "0x8bb0",
                            selectedToken.getAddress());
                }
            }
        }

        return true;
    }

    /**
     * Runs when Send is tapped on an ETH account. Each failed check shows a toast and stops.
     * Passing checks lead to an unsigned build for watch wallets or to the password prompt.
     */
    public final void validateEthSend() {
        String toAddress = addressInput.getText().toString().trim();
        if (!AddressValidator.isEthAddress(toAddress)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.error_illegal_address);
            addressInput.requestFocus();
            return;
        }

        String amountStr = amountInput.getText().toString().trim();
        BigDecimal value;
        if (isTokenSelected()) {
            value = UnitConverter.toSmallestUnit(amountStr, contractToken.getTokenUnit());
        } else {
            value = UnitConverter.toSmallestUnit(amountStr, UnitConverter.Unit.ETHER);
        }
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.amount_zero);
            amountInput.requestFocus();
            return;
        }
        // Fee in wei = gwei price converted to wei × gas limit. For example, 10 gwei × 21000 =
        // 210000000000000 wei.
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceInput.getText().toString());
        BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
        BigInteger wei = gasPrice.multiply(gasLimit);
        // A token send must fit in the token balance, and the ETH balance must cover the fee. A
        // coin send needs amount plus fee; for example, sending 1 ETH at the fee above needs
        // 1.00021 ETH.
        if (isTokenSelected()) {
            BigInteger amount = value.toBigInteger();
            if (amount.compareTo(availableBalance) > 0) {
                ToastUtils.show(this, R.string.insufficient_token_balance);
                amountInput.requestFocus();
                return;
            }
            if (wei.compareTo(nativeBalance) > 0) {
                ToastUtils.show(this, R.string.insufficient_balance);
                return;
            }
        } else {
            BigInteger total = wei.add(value.toBigInteger());
            if (total.compareTo(nativeBalance) > 0) {
                ToastUtils.show(this, R.string.insufficient_balance);
                return;
            }
        }
        if (wallet.isWatch()) {
            submitSignedTx();
        } else {
            confirmAndSign();
        }
    }

    public final void validateBtcSend() {
        // Without loaded unspent outputs the tap is ignored, with no message.
        if (utxos == null) {
            return;
        }
        String toAddress = addressInput.getText().toString().trim();
        if (!SegWitAddressUtil.isValidAddress(toAddress)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.error_illegal_address);
            addressInput.requestFocus();
            return;
        }

        String amountStr = amountInput.getText().toString().trim();
        BigDecimal value;
        if (isTokenSelected()) {
            value = UnitConverter.toSmallestUnit(amountStr, contractToken.getTokenUnit());
        } else {
            value = UnitConverter.toSmallestUnit(amountStr, UnitConverter.Unit.CONG);
        }
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.amount_zero);
            amountInput.requestFocus();
            return;
        }
        // The fee is fee rate × estimated size in satoshis, added to the amount. For example, 16 ×
        // 265 + 100000 = 104240 must not exceed nativeBalance.
        BigInteger gasPrice = new BigInteger(gasPriceInput.getText().toString().trim());
        BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
        BigInteger total = gasPrice.multiply(gasLimit).add(value.toBigInteger());
        if (total.compareTo(nativeBalance) > 0) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.insufficient_balance);
            return;
        }

        // Outputs with block id -1 are summed into confirmed and all others into pending.
        long confirmed = 0, pending = 0;
        for (UTXO out : utxos) {
            if (out.getBlockId() == -1L) {
                confirmed += out.getAmount();
            } else {
                pending += out.getAmount();
            }
        }

        // When confirmed is above zero and pending does not cover the total, a dialog shows both
        // sums in CONG units and the send stops.
        if (confirmed > 0 && pending < total.longValue()) {
            String c = AddressFormatter.fromBaseUnit("" + confirmed, UnitConverter.Unit.CONG);
            String p = AddressFormatter.fromBaseUnit("" + pending, UnitConverter.Unit.CONG);
            String errmsg = String.format(getString(R.string.segwit_pending_balance_error), c, p);
            ConfirmDialog dialog = new ConfirmDialog(TransactionCreateActivity.this);
            dialog.setContent(errmsg);
            dialog.setPositiveButton(R.string.ok, v -> dialog.dismiss());
            dialog.show();
            return;
        }

        if (wallet.isWatch()) {
            submitSignedTx();
        } else {
            confirmAndSign();
        }
    }

    /**
     * Runs when Send is tapped on a QKC account. It checks the recipient, the amount and the
     * balances, and looks at other shards when the sender's shard is short.
     */
    public final void validateQkcSend() {
        String toAddress = addressInput.getText().toString().trim();
        if (!AddressFormatter.isQkcAddress(toAddress)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.error_illegal_address);
            addressInput.requestFocus();
            return;
        }

        String amountStr = amountInput.getText().toString().trim();

        BigDecimal value = UnitConverter.toSmallestUnit(amountStr,
                isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.ETHER);
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.amount_zero);
            amountInput.requestFocus();
            return;
        }
        String gasPriceStr = gasPriceInput.getText().toString();
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceStr);
        BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
        BigInteger wei = gasPrice.multiply(gasLimit);
        // A non-native token must fit in its summed balance. The fee is then checked against the
        // first picker entry with the gas token's symbol; when no entry matches, enough stays
        // false and an error dialog shows.
        if (isTokenSelected() && !isNativeToken()) {
            BigInteger amount = value.toBigInteger();
            if (amount.compareTo(availableBalance) > 0) {
                ToastUtils.show(TransactionCreateActivity.this, R.string.insufficient_token_balance);
                amountInput.requestFocus();
                return;
            } else {
                //只检查第一个同名代币余额能否支付手续费
                boolean enough = false;
                for (QWBalance balance : tokenBalances) {
                    if (!TextUtils.equals(selectedToken.getSymbol(), balance.getQWToken().getSymbol())) {
                        continue;
                    }
                    String balance1 = balance.getBalance();
                    BigInteger bl = TextUtils.isEmpty(balance1) ? BigInteger.ZERO : HexUtils.toBigInteger(balance.getBalance());
                    enough = bl.compareTo(wei) >= 0;
                    break;
                }
                if (!enough) {
                    showError(getString(R.string.token_balance_error));
                    return;
                }
            }
        } else {
            // symbolEquals is true when the sent asset and the gas token share a symbol. Only then
            // does the fee count toward the required amount.
            boolean symbolEquals = ((contractToken == null)
                    && TextUtils.equals("qkc", selectedToken.getSymbol()))
                    || (contractToken != null && TextUtils.equals(contractToken.getSymbol(), selectedToken.getSymbol()));
            String fromAddress = this.fromAddress;
            BigInteger chain = AddressFormatter.getChain(getApplicationContext(), fromAddress);
            BigInteger shard = AddressFormatter.getShard(getApplicationContext(), fromAddress, chain);

            BigInteger amount = value.toBigInteger();
            BigInteger checkAmount = symbolEquals ? wei.add(amount) : value.toBigInteger();
            // nativeBalance holds only the sender's shard. If it is short, shards that could pay
            // on their own are offered first, then a merge of all shards, and otherwise a toast.
            if (checkAmount.compareTo(nativeBalance) > 0) {
                //余额不足时查找余额足够的分片
                ArrayList<QWBalance> matches = findMatchingBalances(amount);
                if (!matches.isEmpty()) {
                    String address = addressInput.getText().toString().trim();
                    String msg = String.format(getString(R.string.select_shard_with_token_tip),
                            chain.toString(), shard.toString(), amountStr + (contractToken != null ? contractToken.getSymbol().toUpperCase() : "QKC"));
                    showBalanceChooser(matches, address, amountStr, msg);
                    return;
                }

                // When shards together hold enough, the merge screen gets the shortfall
                // checkAmount − nativeBalance and is started with request 2001. For example,
                // needing 5 while holding 3 passes "2".
                if (hasEnoughBalance(amount)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(R.string.insufficient_balance);
                    dialog.setContent(String.format(getString(R.string.insufficient_balance_confirm_tip),
                            isNativeToken() ? contractToken.getSymbol().toUpperCase() : "QKC"));
                    dialog.setNegativeButton(R.string.no, v -> dialog.dismiss());
                    dialog.setPositiveButton(R.string.ok, v -> {
                        Intent intent = new Intent(this, MergeActivity.class);
                        intent.putExtra("key_balance", checkAmount.subtract(nativeBalance).toString());
                        if (isNativeToken()) {
                            intent.putExtra("key_token", contractToken);
                        }
                        startActivityForResult(intent, 2001);
                        dialog.dismiss();
                    });
                    dialog.show();
                } else {
                    ToastUtils.show(TransactionCreateActivity.this, R.string.insufficient_balance);
                }
                return;
            } else if (!symbolEquals) {
                //只检查第一个同名代币余额能否支付手续费
                boolean enough = true;
                for (QWBalance balance : tokenBalances) {
                    if (TextUtils.equals(selectedToken.getSymbol(), balance.getQWToken().getSymbol())) {
                        String balance1 = balance.getBalance();
                        BigInteger bl = TextUtils.isEmpty(balance1) ? BigInteger.ZERO : HexUtils.toBigInteger(balance.getBalance());
                        enough = bl.compareTo(wei) >= 0;
                        break;
                    }
                }
                if (!enough) {
                    showError(getString(R.string.token_gas_error));
                    return;
                }
            }
        }
        // A non-QKC gas token pays through its reserve. Required reserve = wei fee ÷ refund
        // percentage, rounded up at 9 decimals. For example, 210000000000000 ÷ 0.5 =
        // 420000000000000, and the reserve balance must be at least that.
        if (!TextUtils.equals("QKC", selectedToken.getSymbol().toUpperCase())) {
            BigDecimal balance = selectedToken.getReserveTokenBalance();
            BigDecimal refundPercentage = selectedToken.getRefundPercentage();
            BigDecimal feeBalance = new BigDecimal(wei);
            BigDecimal tokenFee = feeBalance.divide(refundPercentage, 9, RoundingMode.CEILING);
            int isLess = balance.compareTo(tokenFee);
            if (isLess < 0) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentRes(R.string.token_need_exchange);
                dialog.setPositiveButton(R.string.ok, v -> dialog.dismiss());
                dialog.show();
                return;
            }
        }
        if (wallet.isWatch()) {
            submitSignedTx();
        } else {
            confirmAndSign();
        }
    }

    /**
     * Runs when Send is tapped on a TRX account. Sending to one's own address is refused, and the
     * network state is checked before the balance checks.
     */
    public final void validateTrxSend() {
        String toAddress = addressInput.getText().toString().trim();
        if (!AddressFormatValidator.isTrxAddress(toAddress)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.error_illegal_address);
            addressInput.requestFocus();
            return;
        }

        if (TextUtils.equals(fromAddress, toAddress)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.sender_reciver_equal_tip);
            addressInput.requestFocus();
            return;
        }

        String amountStr = amountInput.getText().toString().trim();

        BigDecimal value;
        if (isTokenSelected()) {
            value = UnitConverter.toSmallestUnit(amountStr, contractToken.getTokenUnit());
        } else {
            value = UnitConverter.toSmallestUnit(amountStr, UnitConverter.Unit.SUN);
        }
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.amount_zero);
            amountInput.requestFocus();
            return;
        }

        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.network_error);
            return;
        }

        // The fee is bandwidthBp converted to the smallest unit through SUN. It is zero whenever
        // the last bandwidth estimate fitted in a pool.
        BigDecimal wei = UnitConverter.toSmallestUnit("" + bandwidthBp, UnitConverter.Unit.SUN);

        // A token send must fit in the token balance, and the TRX balance must cover the fee; a
        // coin send needs fee plus amount.
        if (isTokenSelected()) {
            BigInteger amount = value.toBigInteger();
            if (amount.compareTo(availableBalance) > 0) {
                ToastUtils.show(this, R.string.insufficient_token_balance);
                amountInput.requestFocus();
                return;
            }

            if (wei.toBigInteger().compareTo(nativeBalance) > 0) {
                ToastUtils.show(TransactionCreateActivity.this, R.string.insufficient_balance);
                return;
            }
        } else {
            BigInteger sum = wei.add(value).toBigInteger();
            if (sum.compareTo(nativeBalance) > 0) {
                ToastUtils.show(TransactionCreateActivity.this, R.string.insufficient_balance);
                return;
            }
        }
        if (wallet.isWatch()) {
            submitSignedTx();
        } else {
            confirmAndSign();
        }
    }

    /**
     * Answers whether all shards together could pay the amount. It adds up balances of the native
     * symbol, or of "qkc", across every shard.
     */
    public final boolean hasEnoughBalance(BigInteger amount) {
        BigInteger keep = null;
        // For the chain coin, or a token whose address is "0x8bb0", each shard keeps back
        // gasPriceGwei × 30000 in wei. At 10 gwei that is 3e14 wei.
        if (contractToken == null || TextUtils.equals(contractToken.getAddress(), "0x8bb0")) {
            BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceGwei);
            BigInteger gasLimit = new BigInteger("30000");
            keep = gasPrice.multiply(gasLimit);
        }
        BigInteger totalValue = BigInteger.ZERO;
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null) {
            String nativeSymbol = isNativeToken() ? contractToken.getSymbol() : "qkc";
            for (QWBalance balance : balances) {
                QWToken token = balance.getQWToken();
                if (token == null) {
                    continue;
                }
                if (TextUtils.equals(nativeSymbol, token.getSymbol())) {
                    BigInteger bl = HexUtils.toBigInteger(balance.getBalance());
                    if (keep == null) {
                        totalValue = totalValue.add(bl);
                    } else {
                        // Only balances above the reserve count, and only by their excess. For
                        // example, shards holding 1e15 and 2e14 with a 3e14 reserve add 7e14 and
                        // 0.
                        if (keep.compareTo(bl) < 0) {
                            totalValue = totalValue.add(bl.subtract(keep));
                        }
                    }
                }
            }
        }
        return totalValue.compareTo(amount) >= 0;
    }

    /**
     * Lists the shard entries that could pay the amount alone. The same per-shard reserve is added
     * to the amount, and each entry whose balance is at least that sum is kept. For example, 5e14
     * plus 3e14 keeps shards holding 8e14 or more.
     */
    public final ArrayList<QWBalance> findMatchingBalances(BigInteger amount) {
        if (contractToken == null || TextUtils.equals(contractToken.getAddress(), "0x8bb0")) {
            BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceGwei);
            BigInteger gasLimit = new BigInteger("30000");
            amount = amount.add(gasPrice.multiply(gasLimit));
        }
        ArrayList<QWBalance> balances1 = new ArrayList<>();
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null) {
            String nativeSymbol = isNativeToken() ? contractToken.getSymbol() : "qkc";
            for (QWBalance balance : balances) {
                QWToken token = balance.getQWToken();
                if (token == null) {
                    continue;
                }
                if (TextUtils.equals(nativeSymbol, token.getSymbol())) {
                    BigInteger bl = HexUtils.toBigInteger(balance.getBalance());
                    if (amount.compareTo(bl) <= 0) {
                        balances1.add(balance);
                    }
                }
            }
        }
        return balances1;
    }

    /**
     * Expects two strings. Element 0 is passed on as rawTx (the signature callbacks put the
     * transaction hash there) and element 1 as the signed transaction; any other shape is ignored.
     */
    public final void openSendScreen(String[] datas) {
        if (datas == null || datas.length != 2) {
            return;
        }
        // The fee text shown on the next screen is rebuilt from the current fields with the same
        // formulas as refreshSendButton.
        String fee;
        if (isTrxAddress) {
            fee = String.valueOf(bandwidthBp);
        } else if (isBtcAddress) {
            long gasPriceLong = Long.parseLong(gasPriceInput.getText().toString());
            long gasLimitLong = Long.parseLong(gasLimitInput.getText().toString().trim());
            fee = AddressFormatter.satoshiToBtc(String.valueOf(gasPriceLong * gasLimitLong));
        } else {
            BigInteger gasPrice =
                    AddressFormatter.gweiToWei(gasPriceInput.getText().toString());
            BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
            BigInteger wei = gasPrice.multiply(gasLimit);
            if (wallet.getCurrentAccount().isQKC()) {
                fee = AddressFormatter.weiToEtherWithScale(wei.toString(), true, 9);
            } else {
                fee = AddressFormatter.weiToEther(wei.toString(), true);
            }
        }
        String amount = amountInput.getText().toString();

        String symbol;
        String address;
        if (contractToken != null) {
            symbol = contractToken.getSymbol().toLowerCase();
            address = contractToken.getAddress();
        } else {
            if (wallet.getCurrentAccount().isEth()) {
                symbol = "eth";
            } else if (wallet.getCurrentAccount().isTRX()) {
                symbol = "trx";
            } else if (wallet.getCurrentAccount().isAllBTC()) {
                symbol = "btc";
            } else {
                symbol = "qkc";
            }
            address = "";
        }

        // Account type 5 is passed on as 4.
        int type = wallet.getCurrentAccount().getType();
        if (type == 5) {
            type = 4;
        }

        // For a QKC send of a non-native token, the token id is appended to the recipient address.
        // The gas token's symbol is also passed to the send screen.
        if (wallet.getCurrentAccount().isQKC()) {
            String currentAddress = fromAddress;
            String toAddress = addressInput.getText().toString();
            if (isTokenSelected() && !isNativeToken()) {
                String tokenId = contractToken.getAddress();
                toAddress = AddressFormatter.appendTokenToAddress(getApplication(), toAddress, tokenId);
            }
            String rawTx = datas[0];
            String signedTx = datas[1];
            String amountName = contractToken != null ? contractToken.getSymbol().toUpperCase() : "";
            int confirmations = 12;
            TransactionSendActivity.startQkc(
                    this,
                    currentAddress, toAddress, amount,
                    fee, rawTx, signedTx, amountName, type,
                    notToast, confirmations, symbol, address, selectedToken.getSymbol().toUpperCase()
            );
        } else {
            String currentAddress = fromAddress;
            String toAddress = addressInput.getText().toString();
            String rawTx = datas[0];
            String signedTx = datas[1];
            String amountName = contractToken != null ? contractToken.getSymbol().toUpperCase() : "";
            int confirmations = 12;
            TransactionSendActivity.start(
                    this,
                    currentAddress, toAddress, amount,
                    fee, rawTx, signedTx, amountName, type,
                    notToast, confirmations, symbol, address
            );
        }
    }

    /**
     * Builds an ETH transaction without a password; for tokens the wallet's share address is the
     * sender. The view model answers through one of the observers set in onCreate.
     */
    public final void submitEthTx(BigInteger gasPrice, BigInteger gasLimit, String address, String toAddress, BigInteger amount) {
        setLoading(true);
        if (!isTokenSelected()) {
            viewModel.createEthTx(address, toAddress, amount, gasPrice, gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), "eth", address);
        } else {
            viewModel.createEthTokenTx(wallet.getCurrentShareAddress(), toAddress, contractToken.getAddress(), amount, gasPrice, gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), address);
        }
    }

    /**
     * Packs the send details into a TransactionBean and opens the screen that shows data to sign.
     */
    public final void openSignMessage(String msg) {
        TransactionBean bean = new TransactionBean();
        String toAddress;
        String fee;
        if (isTrxAddress) {
            fee = String.valueOf(bandwidthBp);
        } else if (isBtcAddress) {
            long gasPriceLong = Long.parseLong(gasPriceInput.getText().toString());
            long gasLimitLong = Long.parseLong(gasLimitInput.getText().toString().trim());
            fee = AddressFormatter.satoshiToBtc(String.valueOf(gasPriceLong * gasLimitLong));
        } else {
            BigInteger gasPrice =
                    AddressFormatter.gweiToWei(gasPriceInput.getText().toString());
            BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
            BigInteger wei = gasPrice.multiply(gasLimit);
            if (wallet.getCurrentAccount().isQKC()) {
                fee = AddressFormatter.weiToEtherWithScale(wei.toString(), true, 9);
            } else {
                fee = AddressFormatter.weiToEther(wei.toString(), true);
            }
        }
        bean.setToAddress(fee);
        bean.setTxId(amountInput.getText().toString());
        String fromAddress = this.fromAddress;
        bean.setHash(fromAddress);
        bean.setFee(contractToken != null ? contractToken.getSymbol().toUpperCase() : "");
        bean.setConfirmed(notToast);
        bean.setConfirmations(12);
        String symbol;
        String address = "";
        if (contractToken != null) {
            symbol = contractToken.getSymbol().toLowerCase();
            address = contractToken.getAddress();
        } else {
            if (wallet.getCurrentAccount().isEth()) {
                symbol = "eth";
            } else if (wallet.getCurrentAccount().isTRX()) {
                symbol = "trx";
            } else if (wallet.getCurrentAccount().isAllBTC()) {
                symbol = "btc";
            } else {
                symbol = "qkc";
            }
        }
        bean.setTokenName(symbol);
        bean.setTokenAddress(address);
        int type = wallet.getCurrentAccount().getType();
        if (type == 5) {
            type = 4;
        }
        bean.setStatus(type);
        toAddress = addressInput.getText().toString();
        if (wallet.getCurrentAccount().isQKC() || wallet.getCurrentAccount().isEth()) {
            if (wallet.getCurrentAccount().isQKC()) {
                if (isTokenSelected() && !isNativeToken()) {
                    String tokenId = contractToken.getAddress();
                    toAddress = AddressFormatter.appendTokenToAddress(getApplication(), toAddress, tokenId);
                }
                bean.setNote(selectedToken.getSymbol().toUpperCase());
            }
            bean.setFromAddress(toAddress);
            // The "hash" field of the JSON message is replaced by web3j's sha3 of the raw
            // transaction hex, and the raw hex is passed on as well. A parse error only prints a
            // stack trace, and no screen opens.
            try {
                JSONObject json = new JSONObject(msg);
                String rawTx = json.getString("hash");
                json.put("hash", org.web3j.crypto.Hash.sha3(rawTx));
                bean.setSalt(json.getString("salt"));
                SignMessageShowActivity.start(this, json.toString(), rawTx, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (wallet.getCurrentAccount().isTRX()) {
            bean.setFromAddress(toAddress);
            // For TRX the hash is SHA-256 of the protobuf raw_data, Base58 encoded, the same way
            // sendTrxSignature computes it.
            try {
                JSONObject json = new JSONObject(msg);
                String rawTx = json.getString("hash");
                byte[] hash = org.web3j.crypto.Hash.sha256(TransactionParser.parseFrom(HexUtils.hexToBytes(rawTx)).getRawData().toByteArray());
                String msgHash = org.bitcoinj.core.Base58.encode(hash);
                json.put("hash", msgHash);
                bean.setSalt(json.getString("salt"));
                SignMessageShowActivity.start(TransactionCreateActivity.this, json.toString(), rawTx, bean);
            } catch (JSONException | InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } else {
            // For BTC the message is passed on unchanged. The salt is read if the message parses
            // as JSON, and the screen opens either way.
            bean.setFromAddress(toAddress);
            try {
                JSONObject json = new JSONObject(msg);
                bean.setSalt(json.getString("salt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SignMessageShowActivity.startBtc(TransactionCreateActivity.this, msg, bean);
        }
    }

    /**
     * Starts Ledger signing. The coin-type strings passed here are the same ones onActivityResult
     * switches on for request 2020.
     */
    public final void openLedgerSign(String msg) {
        String deviceId = wallet.getLedgerDeviceId();
        String path = wallet.getLedgerPath();
        String tokenAddress = "";
        if (isTokenSelected()) {
            tokenAddress = contractToken.getAddress();
        }
        if (wallet.getCurrentAccount().isEth()) {
            LedgerSignReactActivity.startSignTx(this, deviceId, "60", path, msg, tokenAddress);
        } else if (wallet.getCurrentAccount().isTRX()) {
            LedgerSignReactActivity.startSignTx(this, deviceId, "195", path, msg, tokenAddress);
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            // The BTC payload is joined with "="; the third part, when present, is sent as a
            // separate address argument.
            String[] parts = msg.split("=");
            String address = "";
            if (parts.length == 3) {
                address = parts[2];
            }
            LedgerSignReactActivity.startSignTxWithChange(this, deviceId, "0", path, parts[0], parts[1], address);
        }
    }

    /**
     * Runs when the view model reports an account update. It stops the pull-to-refresh spinner and
     * reloads the account by the wallet's current address.
     */
    public final void loadAccount(boolean fromLocal) {
        refreshLayout.setRefreshing(false);
        QWAccount walletItem = new AccountLoader(getApplicationContext()).findByAddress(wallet.getCurrentAddress());
        wallet.setCurrentAccount(walletItem);
        // Unspent outputs are reloaded only for BTC accounts and only when the update came from
        // local data.
        if (fromLocal && walletItem.isAllBTC()) {
            utxos = new UtxoStore(getApplicationContext()).findByKey(wallet.getCurrentAddress());
        }
        refreshBalances();
    }

    /**
     * Fills the amount field with the largest amount that can be sent on each chain. Results below
     * zero are clamped to zero.
     */
    public final void setMaxAmount() {
        if (wallet == null || availableBalance == null) {
            return;
        }
        if (wallet.getCurrentAccount().isTRX()) {
            // On the first TRX coin attempt no fee is known. A max-balance estimate is requested
            // instead, and fillMaxAmount finishes the job when its result arrives.
            if (!isTokenSelected() && pendingBpFee == -1) {
                //获取默认的带宽费用
                setLoading(true);
                claimTrxFee();
                return;
            }
            BigInteger bigz = new BigInteger(availableBalance.toString());
            if (!isTokenSelected()) {
                //变化为以 sun 为单位的
                bigz = bigz.subtract(UnitConverter.toSmallestUnit(pendingBpFee == -1 ? "0" : "" + pendingBpFee,
                        UnitConverter.Unit.SUN).toBigInteger());
            }
            if (bigz.compareTo(BigInteger.ZERO) < 0) {
                bigz = BigInteger.ZERO;
            }
            String maxBal = AddressFormatter.fromBaseUnit(bigz.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.SUN);
            if (!TextUtils.isEmpty(maxBal)) {
                amountInput.requestFocus();
                amountInput.setText(maxBal);
                amountInput.setSelection(maxBal.length());
            }
        } else if (wallet.getCurrentAccount().isEth()) {
            //*通常要留于足够的主币用于手续费支付
            BigInteger bigz = new BigInteger(availableBalance.toString());
            //计算主币剩余
            if (!isTokenSelected()) {
                BigInteger gasPrice =
                        AddressFormatter.gweiToWei(gasPriceInput.getText().toString());
                BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
                BigInteger wei = gasPrice.multiply(gasLimit);
                bigz = bigz.subtract(wei);
            }
            if (bigz.compareTo(BigInteger.ZERO) < 0) {
                bigz = BigInteger.ZERO;
            }
            String maxBal = AddressFormatter.fromBaseUnit(bigz.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.ETHER);
            if (!TextUtils.isEmpty(maxBal)) {
                amountInput.requestFocus();
                amountInput.setText(maxBal);
                amountInput.setSelection(maxBal.length());
            }
        } else if (wallet.getCurrentAccount().isQKC()) {
            boolean symbolEquals = ((contractToken == null)
                    && TextUtils.equals("qkc", selectedToken.getSymbol()))
                    || (contractToken != null && TextUtils.equals(contractToken.getSymbol(), selectedToken.getSymbol()));
            BigInteger bigz = new BigInteger(availableBalance.toString());
            // QKC keeps the fee back only when the gas token and the sent asset share a symbol.
            if (symbolEquals) {
                BigInteger gasPrice =
                        AddressFormatter.gweiToWei(gasPriceInput.getText().toString());
                BigInteger gasLimit = new BigInteger(gasLimitInput.getText().toString().trim());
                BigInteger wei = gasPrice.multiply(gasLimit);
                bigz = bigz.subtract(wei);
            }
            if (bigz.compareTo(BigInteger.ZERO) < 0) {
                bigz = BigInteger.ZERO;
            }
            String maxBal = AddressFormatter.fromBaseUnit(bigz.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.ETHER);
            if (!TextUtils.isEmpty(maxBal)) {
                amountInput.requestFocus();
                amountInput.setText(maxBal);
                amountInput.setSelection(maxBal.length());
            }
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            if (utxos == null || utxos.isEmpty()) {
                return;
            }
            BigInteger fee = BigInteger.ZERO;
            // For a BTC coin send, outputs with block id -1 stop it with the same dialog as
            // validateBtcSend. Otherwise one output of the pending total back to the sender is
            // used to estimate the size, and fee = rate × size.
            if (!isTokenSelected()) {
                long confirmed = 0;
                long pending = 0;

                for (UTXO out : utxos) {
                    if (out.getBlockId() == -1L) {
                        confirmed += out.getAmount();
                    } else {
                        pending += out.getAmount();
                    }
                }

                if (confirmed > 0) {
                    String c = AddressFormatter.fromBaseUnit("" + confirmed, UnitConverter.Unit.CONG);
                    String p = AddressFormatter.fromBaseUnit("" + pending, UnitConverter.Unit.CONG);
                    String errmsg = String.format(getString(R.string.segwit_pending_balance_error), c, p);
                    ConfirmDialog dialog = new ConfirmDialog(TransactionCreateActivity.this);
                    dialog.setContent(errmsg);
                    dialog.setPositiveButton(R.string.ok, v -> dialog.dismiss());
                    dialog.show();
                    return;
                }

                NetworkParameters params = SegWitAddressUtil.getNetworkParameters();
                ArrayList<TransactionOutput> outputs = new ArrayList<>();

                TransactionOutput change = new TransactionOutput(params, null,
                        Coin.valueOf(pending), Address.fromString(params, fromAddress));
                outputs.add(change);

                long size = SegWitAddressUtil.estimateTxSize(utxos, outputs);
                fee = new BigInteger("" + size);
                fee = new BigInteger(gasPriceInput.getText().toString()).multiply(fee);
            }

            BigInteger bigz = new BigInteger(availableBalance.toString()).subtract(fee);
            if (bigz.compareTo(BigInteger.ZERO) < 0) {
                bigz = BigInteger.ZERO;
            }
            // BTC amounts are formatted with 8 fraction digits.
            String maxBal = AddressFormatter.fromBaseUnitWithFormat(bigz.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.CONG, 8, false);
            if (!TextUtils.isEmpty(maxBal)) {
                amountInput.requestFocus();
                amountInput.setText(maxBal);
                amountInput.setSelection(maxBal.length());
            }
        }
    }

    /**
     * Draws the bandwidth labels and sets bandwidthBp. amount is the required bandwidth from an
     * estimate, and 0 shows as "-".
     */
    public final void updateBandwidthView(int amount) {
        if (wallet == null) {
            return;
        }
        BandwidthResource status = AccountSyncNotifier.getBandwidth(this, wallet.getCurrentAddress());
        // The remaining free and staked pools are measured on their own; the label shows their
        // sum.
        long freeBand = status.getFreeLimit() - status.getFreeUsed();
        long band = status.getLimit() - status.getUsed();
        long allBand = status.getFreeLimit() + status.getLimit() - (status.getFreeUsed() + status.getUsed());
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(6);

        bandwidthText.setText(numberFormat.format(allBand) + " BP");
        bandwidthBpText.setTextColor(getResources().getColor(R.color.tab_main_color));
        bandwidthBpText.setText(amount == 0 ? "-" :
                numberFormat.format(amount) + " BP");
        // The fee applies only when neither pool alone covers the amount. For example, 280 needed
        // with 100 free and 0 staked gives 0.0028 and red text. With 200 free and 200 staked it is
        // still charged, because the pools are never combined.
        if (freeBand < amount && band < amount) {
            bandwidthBp = amount / 100000.0;
            bandwidthBpText.setTextColor(Color.parseColor("#ff4c41"));
        } else {
            bandwidthBp = 0;
        }
    }

    public final void setLoading(boolean loading) {
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time the view model reports the default wallet, and starts all per-chain loading.
     */
    public final void onWalletChanged(QWWallet wallet) {
        this.wallet = wallet;
        savedAddress = wallet.getCurrentAddress();
        // QKC gas prices may be decimal. The existing input filters are kept, and
        // DecimalInputFilter is added to them.
        if (AddressFormatter.isQkcAddress(savedAddress)) {
            gasPriceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(gasPriceInput.getFilters()));//此处获取已有的filter
            filters.add(new DecimalInputFilter());
            gasPriceInput.setFilters(filters.toArray(new InputFilter[filters.size()]));
        }
        // Balances must be refreshed before the button check, which reads the wallet and the token
        // state.
        refreshBalances();
        refreshSendButton();
        // ETH and BTC show the fee-tier panel and load tiers. QKC shrinks the reserved-balance
        // view to 1 px wide.
        if (this.wallet.getCurrentAccount().isEth()) {
            gasLoadingView.setBackgroundColor(Color.WHITE);
            feeInfoView.setVisibility(View.VISIBLE);
            advancedView.setVisibility(View.GONE);
            viewModel.loadEthGas();
        } else if (this.wallet.getCurrentAccount().isAllBTC()) {
            gasLoadingView.setBackgroundColor(Color.WHITE);
            feeInfoView.setVisibility(View.VISIBLE);
            advancedView.setVisibility(View.GONE);
            viewModel.loadBtcGas();
        } else if (this.wallet.getCurrentAccount().isQKC()) {
            View reservedView = findViewById(R.id.reserved_balance);
            ViewGroup.LayoutParams params = reservedView.getLayoutParams();
            params.width = 1;
            reservedView.setLayoutParams(params);

        }
        // 刷新
        refreshData();
        if (NetworkUtils.isConnected(getApplicationContext())) {
            // On ETH, when the form is not yet complete, submitTokenTx still asks for a gas-limit
            // estimate.
            if (this.wallet.getCurrentAccount().isEth()) {
                boolean valid = validateAndSubmit(false);
                if (!valid) {
                    submitTokenTx();
                }
            } else if (this.wallet.getCurrentAccount().isQKC()) {
                // QKC loads its gas price for the normalized sender address. A native token also
                // loads its gas info, which reaches applyToken.
                String shardAddress = AddressFormatter.normalizeAddress(fromAddress);
                viewModel.loadGasPrice(shardAddress);
                if (isTokenSelected() && isNativeToken()) {
                    viewModel.loadTokenGasInfo(contractToken, fromAddress);
                }
            } else if (this.wallet.getCurrentAccount().isTRX()) {
                estimateFee(false);
            } else if (this.wallet.getCurrentAccount().isBTCSegWit()) {
                // Default BTC sizes are 265 for SegWit accounts and 374 for others. isBTCSegWit is
                // tested first.
                gasLimitInput.setText("265");
            } else if (this.wallet.getCurrentAccount().isBTC()) {
                gasLimitInput.setText("374");
            }
        }
    }

    /**
     * Requests a gas-limit estimate before any recipient is known. It uses a fixed recipient
     * address and the full available balance, through the same estimate calls as
     * validateAndSubmit.
     */
    public final void submitTokenTx() {
        if (wallet.getCurrentAccount().isEth()) {
            if (isTokenSelected()) {
                viewModel.estimateEthTokenGasLimit(fromAddress,
                        "0xDE484d10c3A33Ee60E371Ad2ae1961a864AA12CC",
                        contractToken.getAddress(),
                        new BigInteger(availableBalance.toString()));
            } else {
                viewModel.estimateEthGasLimit(fromAddress, "0xDE484d10c3A33Ee60E371Ad2ae1961a864AA12CC");
            }
        } else {
            if (isTokenSelected() && !isNativeToken()) {
                viewModel.estimateQkcTokenGasLimit(fromAddress,
                        "0xDE484d10c3A33Ee60E371Ad2ae1961a864AA12CC",
                        contractToken.getAddress(),
                        new BigInteger(availableBalance.toString()),
                        "0x8bb0",
                        selectedToken.getAddress());
            } else {
                viewModel.estimateQkcGasLimit(fromAddress,
                        "0xDE484d10c3A33Ee60E371Ad2ae1961a864AA12CC",
                        isNativeToken() ? contractToken.getAddress() : "0x8bb0",
                        selectedToken.getAddress());
            }
        }
    }

    /**
     * Dialog that cannot be cancelled, with a single OK button that closes it.
     */
    public final void showError(String error) {
        ConfirmDialog dialog = new ConfirmDialog(TransactionCreateActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(error);
        dialog.setPositiveButton(R.string.ok, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Takes the bandwidth needed by a maximum-balance TRX send and fills the amount. The estimate
     * is raised to at least 280.
     */
    public final void fillMaxAmount(int amount) {
        setLoading(false);
        amount = Math.max(amount, 280);
        BandwidthResource status = AccountSyncNotifier.getBandwidth(this, wallet.getCurrentAddress());
        long freeBand = status.getFreeLimit() - status.getFreeUsed();
        long band = status.getLimit() - status.getUsed();
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(6);
        // If either pool covers it, the fee is 0; otherwise it is amount ÷ 100000, for example 350
        // → 0.0035. The fee is stored in pendingBpFee, so later max taps reuse it without a new
        // request.
        if (freeBand >= amount || band >= amount) {
            pendingBpFee = 0;
        } else {
            double trxFee = amount / 100000.0;
            pendingBpFee = trxFee;
        }
        // Only a coin send subtracts the fee, and this path does not clamp the result at zero.
        BigInteger bigz = new BigInteger(availableBalance.toString());
        if (!isTokenSelected()) {
            //变化为以 sun 为单位的
            bigz = bigz.subtract(UnitConverter.toSmallestUnit("" + pendingBpFee, UnitConverter.Unit.SUN).toBigInteger());
        }
        String maxBal = AddressFormatter.fromBaseUnit(bigz.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.SUN);
        if (!TextUtils.isEmpty(maxBal)) {
            amountInput.requestFocus();
            amountInput.setText(maxBal);
            amountInput.setSelection(maxBal.length());
        }
    }

    /**
     * The transaction id is double SHA-256 of the signed bytes, shown in reversed byte order.
     */
    public final void sendBtcSignature(String signedTx) {
        byte[] txBytes = HexUtils.hexToBytes(signedTx);
        byte[] txHash = Sha256Hash.hashTwice(txBytes);
        String hash = HexUtils.bytesToHex(HexUtils.reverseBytes(txHash));
        openSendScreen(new String[]{hash, signedTx});
    }

    public final void sendTrxSignature(String signature, String rawTx) {
        // One signature is given to the whole transaction.
        ByteString data = ByteString.copyFrom(HexUtils.hexToBytes(signature));
        try {
            TransactionParser parsed = TransactionParser.parseFrom(HexUtils.hexToBytes(rawTx));
            TransactionParser.Builder builder = parsed.toBuilder();

            //每个合约添加一份签名
            List<TransactionParser.Contract> contracts = parsed.getRawData().getContractList();
            for (int i = 0; i < contracts.size(); i++) {
                builder.addSignature(data);
            }
            TransactionParser signed = builder.build();
            // The id is SHA-256 of the signed raw_data, Base58 encoded, sent as the first element.
            byte[] hash = org.web3j.crypto.Hash.sha256(signed.getRawData().toByteArray());
            String hex = org.bitcoinj.core.Base58.encode(hash);
            openSendScreen(new String[]{hex, HexUtils.toHexString(signed.toByteArray())});
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the Ledger signature into parts and encodes it into the raw transaction. The Keccak
     * hash of the result is used as the transaction id.
     */
    public final void sendEthSignature(String signature, String rawTx) {
        org.web3j.crypto.Sign.SignatureData sig = toSignature(HexUtils.hexToBytes(signature));
        byte[] signed = Secp256k1Signer.encode(org.web3j.utils.Numeric.hexStringToByteArray(rawTx), sig);
        byte[] hash = org.web3j.crypto.Hash.sha3(signed);
        openSendScreen(new String[]{HexUtils.toHexString(hash), HexUtils.toHexString(signed)});
    }

    //签名数据依次为 r(32字节)、s(32字节)、v(1字节)
    public static org.web3j.crypto.Sign.SignatureData toSignature(byte[] bytes) {
        // At least 65 bytes are needed, and bytes after index 64 are ignored. With fewer than 65
        // bytes, reading bytes[64] throws ArrayIndexOutOfBoundsException.
        byte[] r = Arrays.copyOfRange(bytes, 0, 32);
        byte[] s = Arrays.copyOfRange(bytes, 32, 64);
        byte v = bytes[64];
        return new org.web3j.crypto.Sign.SignatureData(v, r, s);
    }

    /**
     * Redraws the three ETH tier labels with fees for the given gas limit, where each fee = tier
     * gwei × limit. For example, average 20 gwei × 21000 = 0.00042 ETH. An empty limit counts as
     * 0.
     */
    public final void updateEthFees(String gasLimitStr) {
        if (TextUtils.isEmpty(gasLimitStr)) {
            gasLimitStr = "0";
        }
        BigInteger gasLimit = new BigInteger(gasLimitStr);
        String safeLowStr = "" + ethGas.getSafeLow();
        BigInteger safeLowWei = AddressFormatter.gweiToWei(safeLowStr);
        BigInteger safeLowPrice = safeLowWei.multiply(gasLimit);
        String safeLowPriceStr = AddressFormatter.weiToEther(safeLowPrice.toString(), true);
        slowFeeText.setText(safeLowPriceStr + " ETH");
        slowFeeFiatText.setText(ChannelUtils.formatEthFiat(getApplicationContext(), "eth", safeLowPriceStr));
        // The wait estimates come from the tiers and are shown in seconds.
        slowWaitText.setText("≈ " + ethGas.getSafeLowWait() + "s");

        String mediumPriceStr = "" + ethGas.getAverage();
        BigInteger halfHourPriceWei = AddressFormatter.gweiToWei(mediumPriceStr);
        BigInteger mediumPrice = halfHourPriceWei.multiply(gasLimit);
        String halfHourPrice = AddressFormatter.weiToEther(mediumPrice.toString(), true);
        halfHourFeeText.setText(halfHourPrice + " ETH");
        halfHourFiatText.setText(ChannelUtils.formatEthFiat(getApplicationContext(), "eth", halfHourPrice));
        mediumWaitText.setText("≈ " + ethGas.getAvgWait() + "s");

        String fastPriceStr = "" + ethGas.getFast();
        BigInteger fastWei = AddressFormatter.gweiToWei(fastPriceStr);
        BigInteger fastPrice = fastWei.multiply(gasLimit);
        String fastPriceVal = AddressFormatter.weiToEther(fastPrice.toString(), true);
        fastFeeText.setText(fastPriceVal + " ETH");
        fastFeeFiatText.setText(ChannelUtils.formatEthFiat(getApplicationContext(), "eth", fastPriceVal));
        fastFeeHint.setText("≈ " + ethGas.getFastWait() + "s");
    }

    //BTC部分
    public final void updateBtcFees(String gasLimitStr) {
        if (TextUtils.isEmpty(gasLimitStr)) {
            gasLimitStr = "0";
        }
        long gasLimit = Long.parseLong(gasLimitStr);
        String safeLowStr = AddressFormatter.satoshiToBtc("" + (btcGas.getHourFee() * gasLimit));
        slowFeeText.setText(safeLowStr + " BTC");
        String fee = ChannelUtils.formatBtcFiat(getApplicationContext(), "btc", safeLowStr);
        slowFeeFiatText.setText(fee);
        slowWaitText.setVisibility(View.GONE);

        String halfHourFee = AddressFormatter.satoshiToBtc("" + (btcGas.getHalfHourFee() * gasLimit));
        halfHourFeeText.setText(halfHourFee + " BTC");
        fee = ChannelUtils.formatBtcFiat(getApplicationContext(), "btc", halfHourFee);
        halfHourFiatText.setText(fee);
        mediumWaitText.setVisibility(View.GONE);

        String fastPriceStr = AddressFormatter.satoshiToBtc("" + (gasLimit * btcGas.getFastestFee()));
        fastFeeText.setText(fastPriceStr + " BTC");
        fee = ChannelUtils.formatBtcFiat(getApplicationContext(), "btc", fastPriceStr);
        fastFeeFiatText.setText(fee);
        fastFeeHint.setVisibility(View.GONE);
    }

    /**
     * Asks for a TRX bandwidth estimate once the amount and recipient are valid. The same
     * early-return checks as validateAndSubmit apply, and queued runs arrive through handler
     * message 2.
     */
    public final void estimateFee(boolean delay) {
        if (wallet == null) {
            return;
        }
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            return;
        }
        if (sendHandler != null && sendHandler.hasMessages(2)) {
            return;
        }
        if (TextUtils.isEmpty(amountInput.getText())) {
            return;
        }
        String amountStr = amountInput.getText().toString().trim();
        BigDecimal value;
        // The amount must be positive in the token's unit or in SUN, and must not exceed the
        // matching balance.
        if (isTokenSelected()) {
            value = UnitConverter.toSmallestUnit(amountStr, contractToken.getTokenUnit());
        } else {
            value = UnitConverter.toSmallestUnit(amountStr, UnitConverter.Unit.SUN);
        }
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        } else {
            BigInteger zValue = value.toBigInteger();
            if (isTokenSelected()) {
                if (zValue.compareTo(availableBalance) > 0) {
                    return;
                }
            } else {
                if (zValue.compareTo(nativeBalance) > 0) {
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(addressInput.getText())) {
            return;
        } else {
            String toAddress = addressInput.getText().toString().trim();
            // A recipient that is not a TRX address, or that equals the sender, ends the check
            // without an estimate.
            if (!AddressFormatValidator.isTrxAddress(toAddress)) {
                return;
            } else if (TextUtils.equals(fromAddress, toAddress)) {
                return;
            }

            if (delay) {
                sendHandler.sendEmptyMessageDelayed(2, 1000);
            } else {
                // A token amount goes to the estimate in base units; a coin amount goes as the
                // typed TRX number.
                viewModel
                        .estimateTrxBandwidth(trxAddressBytes,
                                toAddress,
                                isTokenSelected() ? contractToken.getAddress() : "",
                                isTokenSelected() ? value.doubleValue() : Double.parseDouble(amountStr));
            }
        }
    }

    public final void checkCameraPermission() {
        // Quick repeat taps are ignored. Without the camera permission it is requested first;
        // scanning runs once it is granted, and a refusal shows a message.
        if (ChannelUtils.isFastClick()) {
            return;
        }
        PermissionHelper eventPermission = new PermissionHelper(TransactionCreateActivity.this);
        if (!eventPermission.isGranted(Manifest.permission.CAMERA)) {
            eventPermission.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            scanQrCode();
                        } else {
                            String[] strings = {Manifest.permission.CAMERA};
                            String deniedMsg = PermissionMessageUtils.getDeniedMessage(getApplicationContext(), strings);
                            ToastUtils.showText(TransactionCreateActivity.this, deniedMsg);
                        }
                    });
        } else {
            scanQrCode();
        }
    }

    public final boolean isKeyboardVisible() {
        Rect r = new Rect();
        int screenHeight = this.getWindow().getDecorView().getHeight();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);
        // The keyboard counts as up when the visible frame ends above two thirds of the decor
        // height. For example, with a 1920 px decor, a bottom below 1280 counts.
        return (screenHeight * 2 / 3) > r.bottom;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The address written by onSaveInstanceState is read back here as well as in onCreate.
        savedAddress = savedInstanceState.getString("current_address");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_address", savedAddress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 is the shard-switch copy of this screen started by showBalanceChooser. An
        // OK result is passed upward, and this screen closes either way.
        if (1002 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data);
            }
            finish();
        } else if (2001 == requestCode || 2002 == requestCode
                || 2004 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_result", requestCode);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (2014 == requestCode) {
            // Request 2014 returns a recipient and an optional amount, which are held back when
            // the views do not yet exist.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String address = data.getStringExtra("wallet_address");
                    if (addressInput != null) {
                        addressInput.setText(address);
                    } else {
                        // Results can arrive before initData has created the fields. The values
                        // are kept and applied there.
                        pendingAddress = address;
                    }
                    String amount = data.getStringExtra("key_balance");
                    if (!TextUtils.isEmpty(amount)) {
                        if (amountInput != null) {
                            amountInput.setText(amount);
                        } else {
                            pendingBalance = amount;
                        }
                    }
                }
            }
        } else if (2017 == requestCode) {
            // Request 2017 returns a recipient address in "account_address" and puts it into the
            // recipient field.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String address = data.getStringExtra("account_address");
                    addressInput.setText(address);
                }
            }
        } else if (2020 == requestCode) {
            // Request 2020 returns Ledger signing output. The coin type picks which signature
            // handler runs 150 ms later through the handler, and incomplete data is ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String signData = data.getStringExtra("key_sign_data");
                    String tx = data.getStringExtra("key_sign_tx");
                    String coinType = data.getStringExtra("key_coin_type");
                    if (!TextUtils.isEmpty(signData) && !TextUtils.isEmpty(tx)
                            && !TextUtils.isEmpty(coinType)) {
                        switch (coinType) {
                            case "60":
                                sendHandler.postDelayed(()
                                        -> sendEthSignature(signData, tx), 150);
                                break;
                            case "195":
                                sendHandler.postDelayed(()
                                        -> sendTrxSignature(signData, tx), 150);
                                break;
                            case "0":
                                sendHandler.postDelayed(()
                                        -> sendBtcSignature(signData), 150);
                                break;
                        }
                    }

                }

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_create;
    }

    @Override
    public int getTitleRes() {
        return R.string.scene_send;
    }

    /**
     * Password path for TRX. from carries the password, and fromAddress is used only for
     * analytics. A token amount is scaled to base units before it is passed as a double.
     */
    public final void sendTrxTransfer(String from, String fromAddress, String toAddress, double amount) {
        if (!isTokenSelected()) {
            viewModel.sendTrx(from, wallet.getCurrentAddress(), toAddress, amount, null);

            AnalyticsTracker.trackSend(getApplicationContext(), "trx", fromAddress);
        } else {
            //获取精度
            BigDecimal value = UnitConverter.toSmallestUnit("" + amount, contractToken.getTokenUnit());
            viewModel.sendTrx(from, wallet.getCurrentAddress(), toAddress, value.doubleValue(), contractToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), fromAddress);
        }
    }

    /**
     * Requests the bandwidth a maximum TRX send would need, using the balance minus 300 smallest
     * units and a fixed recipient address. It does nothing for tokens or a zero balance, and the
     * answer reaches fillMaxAmount.
     */
    public final void claimTrxFee() {
        if (!isTokenSelected() && availableBalance != null && !availableBalance.equals(BigInteger.ZERO)) {
            String maxBal = AddressFormatter.fromBaseUnit(availableBalance.subtract(
                    new BigInteger("300")
            ).toString(), UnitConverter.Unit.SUN);
            viewModel.estimateTrxMaxBandwidth(trxAddressBytes, "TLoZPekn8DPyDWt8XRXPKHKu8uiSen8eHf",
                    "", Double.parseDouble(maxBal));
        }
    }

    /**
     * Builds an unsigned TRX transaction for Ledger; the view model's Ledger payload then reaches
     * openLedgerSign.
     */
    public final void sendTrxLedgerTx(String address, String toAddress, double amount) {
        setLoading(true);
        if (!isTokenSelected()) {
            viewModel.createTrxLedgerTx(wallet.getCurrentAddress(), toAddress, amount, null);
            AnalyticsTracker.trackSend(getApplicationContext(), "trx", address);
        } else {
            //获取精度
            BigDecimal value = UnitConverter.toSmallestUnit("" + amount, contractToken.getTokenUnit());
            viewModel.createTrxLedgerTx(wallet.getCurrentAddress(), toAddress, value.doubleValue(), contractToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), address);
        }
    }

    /**
     * Builds a TRX transaction without a password, with the token amount scaled as in
     * sendTrxTransfer.
     */
    public final void sendTrxTx(String address, String toAddress, double amount) {
        setLoading(true);
        if (!isTokenSelected()) {
            viewModel.createTrxTx(wallet.getCurrentAddress(), toAddress, amount, null);
            AnalyticsTracker.trackSend(getApplicationContext(), "trx", address);
        } else {
            //获取精度
            BigDecimal value = UnitConverter.toSmallestUnit("" + amount, contractToken.getTokenUnit());
            viewModel.createTrxTx(wallet.getCurrentAddress(), toAddress, value.doubleValue(), contractToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), address);
        }
    }

    /**
     * No-password path, used by watch wallets. It reads the final field values and builds the
     * transaction through the Ledger or plain create calls.
     */
    public final void submitSignedTx() {
        if (wallet.getCurrentAccount().isTRX()) {
            String toAddress = addressInput.getText().toString().trim();
            String address = fromAddress;
            String amountStr = amountInput.getText().toString().trim();
            if (wallet.isLedger()) {
                sendTrxLedgerTx(address, toAddress, Double.parseDouble(amountStr));
            } else {
                sendTrxTx(address, toAddress, Double.parseDouble(amountStr));
            }
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            String toAddress = addressInput.getText().toString().trim();
            String address = fromAddress;
            String amountStr = amountInput.getText().toString().trim();
            BigInteger value = AddressFormatter.toBaseUnit(amountStr,
                    isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.CONG);
            // The spend is built at the fee rate (sat/byte); the builder sizes the fee itself.
            BigInteger gasPrice = new BigInteger(gasPriceInput.getText().toString().trim());
            if (wallet.isLedger()) {
                sendBtcLedgerTx(address, toAddress, value, gasPrice);
            } else {
                sendBtcTx(address, toAddress, value, gasPrice);
            }
        } else {
            String amountStr = amountInput.getText().toString().trim();
            String gasPriceStr = gasPriceInput.getText().toString().trim();
            String gasLimitStr = gasLimitInput.getText().toString().trim();
            String toAddress = addressInput.getText().toString().trim();
            String address = fromAddress;

            // ETH and QKC amounts are converted to base units with the token's unit or ETHER, and
            // gas price is converted from gwei to wei.
            BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceStr);
            BigInteger gasLimit = new BigInteger(gasLimitStr);
            BigInteger amount;
            if (isTokenSelected()) {
                amount = AddressFormatter.toBaseUnit(amountStr, contractToken.getTokenUnit());
            } else {
                amount = AddressFormatter.toBaseUnit(amountStr, UnitConverter.Unit.ETHER);
            }
            if (wallet.getCurrentAccount().isEth()) {
                if (wallet.isLedger()) {
                    sendEthLedgerTx(gasPrice, gasLimit, address, toAddress, amount);
                } else {
                    submitEthTx(gasPrice, gasLimit, address, toAddress, amount);
                }
            } else {
                sendQkcTx(gasPrice, gasLimit, address, toAddress, amount);
            }
        }
    }

    /**
     * Shows the password dialog; the entered password goes to signAndSend.
     */
    public final void confirmAndSign() {
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet,
                new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String pswd) {
                signAndSend(pswd);
            }
        });
    }

    /**
     * Shows progress, then reads the fields and signs on each chain's path with the given
     * password.
     */
    public final void signAndSend(String password) {
        setLoading(true);
        if (wallet.getCurrentAccount().isTRX()) {
            String toAddress = addressInput.getText().toString().trim();
            String fromAddress = this.fromAddress;
            String amountStr = amountInput.getText().toString().trim();
            sendTrxTransfer(password, fromAddress, toAddress, Double.parseDouble(amountStr));
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            String toAddress = addressInput.getText().toString().trim();
            String fromAddress = this.fromAddress;
            String amountStr = amountInput.getText().toString().trim();
            BigInteger value = AddressFormatter.toBaseUnit(amountStr,
                    isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.CONG);
            // The spend is built at the fee rate (sat/byte); the builder sizes the fee itself.
            BigInteger gasPrice = new BigInteger(gasPriceInput.getText().toString().trim());
            sendBtcTransfer(password, fromAddress, toAddress, value, gasPrice);
        } else {
            String amountStr = amountInput.getText().toString().trim();
            String gasPriceStr = gasPriceInput.getText().toString().trim();
            String gasLimitStr = gasLimitInput.getText().toString().trim();
            String toAddress = addressInput.getText().toString().trim();
            String fromAddress = this.fromAddress;
            BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceStr);
            BigInteger gasLimit = new BigInteger(gasLimitStr);
            BigInteger amount;
            if (isTokenSelected()) {
                amount = AddressFormatter.toBaseUnit(amountStr, contractToken.getTokenUnit());
            } else {
                amount = AddressFormatter.toBaseUnit(amountStr, UnitConverter.Unit.ETHER);
            }
            if (wallet.getCurrentAccount().isEth()) {
                sendEthTransfer(password, gasPrice, gasLimit, fromAddress, toAddress, amount);
            } else {
                sendQkcTransfer(password, gasPrice, gasLimit, fromAddress, toAddress, amount);
            }
        }
    }

    /**
     * Sends QKC with a password. Non-native tokens use the token path with "0x8bb0" and the gas
     * token's address. Native tokens and the chain coin use their currency address.
     */
    public final void sendQkcTransfer(String password, BigInteger gasPrice, BigInteger gasLimit, String fromAddress, String toAddress, BigInteger amount) {
        if (isTokenSelected() && !isNativeToken()) {
            viewModel.sendQkcToken(password, fromAddress,
                    toAddress,
                    contractToken.getAddress(),
                    amount,
                    gasPrice,
                    gasLimit,
                    AppConfig.networkId,
                    "0x8bb0",
                    selectedToken.getAddress());

            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), fromAddress);
        } else {
            String address = isNativeToken() ? contractToken.getAddress() : "0x8bb0";
            viewModel.sendQkc(password, fromAddress,
                    toAddress,
                    amount,
                    gasPrice,
                    gasLimit,
                    AppConfig.networkId,
                    address,
                    selectedToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), "qkc", fromAddress);
        }
    }

    /**
     * Sends ETH with a password. Token transfers use the wallet's share address as the sender.
     */
    public final void sendEthTransfer(String password, BigInteger gasPrice, BigInteger gasLimit, String fromAddress, String toAddress, BigInteger amount) {
        if (isTokenSelected()) {
            viewModel.sendEthToken(password, wallet.getCurrentShareAddress(),
                    toAddress,
                    contractToken.getAddress(),
                    amount,
                    gasPrice,
                    gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), fromAddress);
        } else {
            viewModel.sendEth(password, fromAddress,
                    toAddress,
                    amount,
                    gasPrice,
                    gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), "eth", fromAddress);
        }
    }

    /**
     * Signs and sends BTC spending the loaded outputs at the given fee rate; a token selection
     * makes no call.
     */
    public final void sendBtcTransfer(String password, String fromAddress, String toAddress, BigInteger value, BigInteger feePerByte) {
        if (!isTokenSelected()) {
            viewModel.sendBtc(password, utxos, wallet.getCurrentAddress(), toAddress, value, feePerByte);
            AnalyticsTracker.trackSend(getApplicationContext(), "btc", fromAddress);
        }
    }

    /**
     * Builds an unsigned ETH or ETH-token transaction for Ledger signing.
     */
    public final void sendEthLedgerTx(BigInteger gasPrice, BigInteger gasLimit, String address, String toAddress, BigInteger amount) {
        setLoading(true);
        if (!isTokenSelected()) {
            viewModel.createEthLedgerTx(address,
                    toAddress,
                    amount,
                    gasPrice,
                    gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), "eth", address);
        } else {
            viewModel.createEthTokenLedgerTx(wallet.getCurrentShareAddress(),
                    toAddress,
                    contractToken.getAddress(),
                    amount,
                    gasPrice,
                    gasLimit);
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), address);
        }
    }

    public final void openAddressBook() {
        if (wallet == null) {
            return;
        }
        // The address book opens filtered by the current account type.
        AddressBookActivity.start(this, wallet.getCurrentAccount().getType());
    }

    /**
     * Pull-to-refresh and wallet changes both end here. Offline, it toasts and stops the spinner;
     * online, the spinner is posted so it starts after layout.
     */
    public final void refreshData() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.network_error);
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        // A non-native token refreshes only its own balance. Anything else refreshes the whole
        // wallet, and loadAccount then stops the spinner.
        if (isTokenSelected() && !isNativeToken()) {
            viewModel.refreshTokenBalance(wallet, contractToken);
        } else {
            viewModel.refreshBalance(wallet);
        }
    }

    public final void onSendClicked() {
        if (!NetworkUtils.isConnected(TransactionCreateActivity.this)) {
            ToastUtils.show(TransactionCreateActivity.this, R.string.network_error);
            return;
        }
        // The checks run in order ETH, TRX, any BTC kind; every other account is treated as QKC.
        if (wallet.getCurrentAccount().isEth()) {
            validateEthSend();
        } else if (wallet.getCurrentAccount().isTRX()) {
            validateTrxSend();
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            validateBtcSend();
        } else {
            validateQkcSend();
        }
    }

    /**
     * Recomputes nativeBalance, availableBalance and the balance labels from the account's stored
     * balances. Both values start at zero, so a missing entry shows 0.
     */
    public final void refreshBalances() {
        nativeBalance = availableBalance = BigInteger.ZERO;
        if (wallet.getCurrentAccount().isEth()) {
            if (TextUtils.isEmpty(fromAddress)) {
                fromAddress = wallet.getCurrentAddress();
            }
            fromAddressView.setText(AddressFormatter.formatAddress(fromAddress));

            String tokenSymbol = "eth";
            if (isTokenSelected()) {
                tokenSymbol = contractToken.getSymbol();
            }
            Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
            if (balances != null && !balances.isEmpty()) {
                // Tokens are matched by contract address and the coin by symbol. When several
                // entries match, the last one wins.
                for (QWBalance balance : balances) {
                    if (isTokenSelected()) {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(contractToken.getAddress(), balance.getQWToken().getAddress())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    } else {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(tokenSymbol, token.getSymbol())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    }
                    QWToken token = balance.getQWToken();
                    if (token != null && "eth".equals(token.getSymbol())) {
                        nativeBalance = HexUtils.toBigInteger(balance.getBalance());
                    }
                }
            }

            String amount = AddressFormatter.fromBaseUnit(availableBalance.toString(), isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.ETHER);
            balanceText.setText(amount);

            if (!isTokenSelected()) {
                TextView preBlanceText = findViewById(R.id.pre_balance_text);
                preBlanceText.setText(getString(R.string.balance));

                nativeSymbol = "eth";
            }
        } else if (wallet.getCurrentAccount().isAllBTC()) {
            // BTC amounts allow 8 fraction digits. The size field and its info are hidden, and the
            // price field is relabelled as a fee rate.
            maxDecimals = 8;
            if (TextUtils.isEmpty(fromAddress)) {
                fromAddress = wallet.getCurrentAddress();
            }
            fromAddressView.setText(fromAddress);
            gasLimitInput.setVisibility(View.GONE);
            findViewById(R.id.gas_limit_info).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.from_address)).setText(R.string.bitcoin_fee_rate);
            ((TextView) findViewById(R.id.select_token_text)).setText(R.string.bitcoin_fee_rate_unit);

            String tokenSymbol = "btc";
            if (isTokenSelected()) {
                tokenSymbol = contractToken.getSymbol();
            }
            Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
            if (balances != null && !balances.isEmpty()) {
                for (QWBalance balance : balances) {
                    if (isTokenSelected()) {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(contractToken.getAddress(), balance.getQWToken().getAddress())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    } else {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(tokenSymbol, token.getSymbol())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    }
                    QWToken token = balance.getQWToken();
                    if (token != null && "btc".equals(token.getSymbol())) {
                        nativeBalance = HexUtils.toBigInteger(balance.getBalance());
                    }
                }
            }

            String amount = AddressFormatter.fromBaseUnit(availableBalance.toString(),
                    isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.CONG);
            balanceText.setText(amount);

            if (!isTokenSelected()) {
                TextView preBalanceText = findViewById(R.id.pre_balance_text);
                preBalanceText.setText(getString(R.string.btc_balance));
                nativeSymbol = "btc";
            }
        } else if (wallet.getCurrentAccount().isTRX()) {
            if (TextUtils.isEmpty(fromAddress)) {
                fromAddress = wallet.getCurrentAddress();
            }
            fromAddressView.setText(fromAddress);

            // TRX shows the bandwidth panel and decodes the sender, which switches the watchers to
            // estimateFee.
            showBandwidth();

            trxAddressBytes = AddressFormatValidator.decodeTrxAddress(fromAddress);

            String tokenSymbol = "trx";
            if (isTokenSelected()) {
                tokenSymbol = contractToken.getSymbol();
            }
            Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
            if (balances != null && !balances.isEmpty()) {
                for (QWBalance balance : balances) {
                    if (isTokenSelected()) {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(contractToken.getAddress(), balance.getQWToken().getAddress())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    } else {
                        QWToken token = balance.getQWToken();
                        if (token != null && TextUtils.equals(tokenSymbol, token.getSymbol())) {
                            availableBalance = HexUtils.toBigInteger(balance.getBalance());
                        }
                    }
                    QWToken token = balance.getQWToken();
                    if (token != null && "trx".equals(token.getSymbol())) {
                        nativeBalance = HexUtils.toBigInteger(balance.getBalance());
                    }
                }
            }

            String amount = AddressFormatter.fromBaseUnit(availableBalance.toString(),
                    isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.SUN);
            balanceText.setText(amount);

            if (!isTokenSelected()) {
                TextView preBalanceText = findViewById(R.id.pre_balance_text);
                preBalanceText.setText(getString(R.string.trx_balance));
                nativeSymbol = "trx";
            }
        } else {
            // The picker list is rebuilt from scratch on each refresh.
            tokenBalances = new ArrayList<>();
            if (TextUtils.isEmpty(fromAddress)) {
                fromAddress = wallet.getCurrentShareAddress();
            }
            // The sender's chain and shard decide which entries count toward nativeBalance and the
            // picker.
            BigInteger chain = AddressFormatter.getChain(this, fromAddress);
            BigInteger shard = AddressFormatter.getShard(this, fromAddress, chain);

            String shardAdderssStr = String.format(getString(R.string.qkc_shard_address_format),
                    AddressFormatter.formatAddress(fromAddress), chain.toString(), shard.toString());
            fromAddressView.setText(shardAdderssStr);

            Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
            if (balances != null && !balances.isEmpty()) {
                String nativeSymbol = isTokenSelected() ? contractToken.getSymbol() : "qkc";
                BigInteger tokenValue = BigInteger.ZERO;
                for (QWBalance balance : balances) {
                    QWToken token = balance.getQWToken();
                    if (token == null) {
                        continue;
                    }
                    QWChain branch = balance.getChain();
                    QWShard shard1 = balance.getQWShard();
                    // Native type-1 tokens on the sender's chain and shard with a balance above
                    // zero become picker choices.
                    if (1 == token.getType() && token.isNative() &&
                            (HexUtils.toBigInteger(branch.getChain()).equals(chain)) &&
                            (HexUtils.toBigInteger(shard1.getShard()).equals(shard))) {
                        if (BigInteger.ZERO.compareTo(HexUtils.toBigInteger(balance.getBalance())) < 0) {
                            tokenBalances.add(balance);
                        }
                    }
                    // availableBalance adds the sent symbol over every shard, while nativeBalance
                    // only adds native entries on the sender's shard. For example, shards holding
                    // 1, 2 and 3 with the sender on the second give 6 and 2.
                    if (nativeSymbol.equals(token.getSymbol())) {
                        tokenValue = tokenValue.add(HexUtils.toBigInteger(balance.getBalance()));
                        availableBalance = tokenValue;
                        if (token.isNative() && HexUtils.toBigInteger(branch.getChain()).equals(chain) &&
                                (HexUtils.toBigInteger(shard1.getShard()).equals(shard))) {
                            nativeBalance = nativeBalance.add(HexUtils.toBigInteger(balance.getBalance()));
                        }

                    }
                }
                String amount = AddressFormatter.fromBaseUnit(availableBalance.toString(),
                        isTokenSelected() ? contractToken.getTokenUnit() : UnitConverter.Unit.ETHER);
                balanceText.setText(amount);
            }
            ensureNativeBalance();
            tokenSymbolView.setVisibility(View.VISIBLE);
        }
    }

    //确保列表中包含默认代币
    public final void ensureNativeBalance() {
        // Adds a zero-balance ("0x0") entry for the default token when no picker entry has its
        // symbol, so it can always be chosen.
        QWToken defaultToken = TokenDao.getDefaultToken();
        boolean isContain = false;
        for (QWBalance balance : tokenBalances) {
            if (TextUtils.equals(balance.getQWToken().getSymbol(), defaultToken.getSymbol())) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            QWBalance balance = new QWBalance();
            balance.setQWToken(defaultToken);
            balance.setBalance("0x0");
            tokenBalances.add(balance);
        }
    }

    /**
     * Builds a QKC transaction without a password, with the same token and currency split as
     * sendQkcTransfer.
     */
    public final void sendQkcTx(BigInteger gasPrice, BigInteger gasLimit, String address, String toAddress, BigInteger amount) {
        setLoading(true);
        if (isTokenSelected() && !isNativeToken()) {
            viewModel.createQkcTokenTx(address, toAddress,
                    contractToken.getAddress(),
                    amount,
                    gasPrice,
                    gasLimit,
                    AppConfig.networkId,
                    "0x8bb0",
                    selectedToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), contractToken.getSymbol(), address);
        } else {
            String contractAddress = isNativeToken() ? contractToken.getAddress() : "0x8bb0";
            viewModel.createQkcTx(address, toAddress,
                    amount,
                    gasPrice,
                    gasLimit,
                    AppConfig.networkId,
                    contractAddress,
                    selectedToken.getAddress());
            AnalyticsTracker.trackSend(getApplicationContext(), "qkc", address);
        }
    }

    /**
     * Builds an unsigned BTC transaction for Ledger from the loaded outputs, the account's public
     * key and its SegWit flag.
     */
    public final void sendBtcLedgerTx(String address, String toAddress, BigInteger amount, BigInteger feePerByte) {
        setLoading(true);
        viewModel.createBtcLedgerTx(utxos,
                wallet.getCurrentAddress(),
                toAddress,
                wallet.getCurrentAccount().getBitCoinPubk(),
                wallet.getCurrentAccount().isBTCSegWit(),
                amount,
                feePerByte);
        AnalyticsTracker.trackSend(getApplicationContext(), "btc", address);
    }

    /**
     * Builds a BTC transaction without a password; nothing happens when a token is selected.
     */
    public final void sendBtcTx(String address, String toAddress, BigInteger amount, BigInteger feePerByte) {
        setLoading(true);
        if (!isTokenSelected()) {
            viewModel.createBtcTx(utxos,
                    wallet.getCurrentAddress(),
                    toAddress,
                    wallet.getCurrentAccount().getBitCoinPubk(),
                    wallet.getCurrentAccount().isBTCSegWit(),
                    amount,
                    feePerByte);
            AnalyticsTracker.trackSend(getApplicationContext(), "btc", address);
        }
    }

    public final void closeKeyboard(EditText input) {
        // Any failure while hiding the keyboard is only printed.
        try {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setGasLimit(BigInteger gasLimit) {
        String limitStr = gasLimit.toString();
        // Setting the estimated limit fires GasLimitWatcher, which redraws the tier labels.
        gasLimitInput.setText(limitStr);
        if (gasLimitInput.hasFocus()) {
            gasLimitInput.setSelection(limitStr.length());
        }
    }

    /**
     * The loaded price also becomes gasPriceGwei, the base that applyToken scales for token gas.
     */
    public final void setGasPrice(String text) {
        gasPriceInput.setText(text);
        gasPriceGwei = text;
    }

    /**
     * Lists shards that could pay the amount alone. A choice reopens this screen from that shard's
     * address.
     */
    public final void showBalanceChooser(ArrayList<QWBalance> matches, String addressValue, String amount, String message) {
        BalanceSelectorDialog dialog = new BalanceSelectorDialog(this);
        dialog.setTitleText(message);
        dialog.setToken(contractToken);
        dialog.setBalances(matches);
        dialog.setOnSelectListener(v -> {
            QWBalance balance = matches.get(v);
            QWChain branch = balance.getChain();
            QWShard shard1 = balance.getQWShard();
            // An entry with no shard does nothing when chosen.
            if (shard1 != null) {
                // The sender becomes the wallet address combined with the chosen chain and shard.
                // The recipient, amount and any native token are passed along, and request 1002
                // closes this screen when that copy returns.
                String shardAddress = AddressFormatter.formatAddress(
                        HexUtils.toShardAddress(wallet.getCurrentAddress(), branch.getChain(), shard1.getShard()));
                Intent intent = new Intent(this, TransactionCreateActivity.class);
                intent.putExtra("key_from", shardAddress);
                intent.putExtra("wallet_address", addressValue);
                intent.putExtra("key_balance", amount);
                if (isNativeToken()) {
                    intent.putExtra("key_token", contractToken);
                }
                startActivityForResult(intent, 1002);
            }
        });
        dialog.showDialog();
    }

    public final void loadTokenByAddress(String address) {
        // Only used when no token parcel came with the intent; an empty address leaves
        // contractToken null, which means a coin send.
        if (contractToken == null && !TextUtils.isEmpty(address)) {
            TokenDao dao = new TokenDao(getApplicationContext());
            contractToken = dao.findByAddress(address);
        }
    }
}
