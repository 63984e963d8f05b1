/*
 * Lets the user enter an amount for a transfer to walletAddress and send it through
 * TransactionViewModel, either as a watch-wallet transaction or as one signed after a password
 * prompt. Two amount fields are kept in step through tokenScale, and every edit refreshes the
 * confirm button and schedules a delayed gas estimate through ActivityHandler. onCreate connects
 * the view model's LiveData streams to handlers and then calls loadWallet. The wallet then arrives
 * in onWalletChanged, which rebuilds the sending shard's balances and fetches the gas price.
 * onConfirmClicked checks amounts, qkc balances and gas-token reserves, and may send the user to
 * another shard or a merge screen instead; onActivityResult handles those results. State such as
 * wallet, token, balances, qkcBalance and fromAddress is shared through fields, and confirm,
 * estimate and picker actions depend on onWalletChanged having filled it.
 */
package com.brilefen.wallet.model.transaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.view.JustifyTextView;
import com.selmedex.qpocket.model.wallet.SignMessageShowActivity;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressFormatter;
import unnamed.UnitConverter;
import unnamed.AppPrefs;
import unnamed.HexUtils;
import unnamed.PasswordDialogHelper;
import unnamed.TokenListPopup;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.DecimalInputFilter;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.TokenDao;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.BalanceSelectorDialog;

/**
 * Screen for creating a public sale transaction.
 */
public class PublicSaleTransactionCreateActivity extends BaseActivity {
    
    /**
     * Amount the user types. The secondary field always shows this value divided by tokenScale,
     * and the send methods divide it by tokenScale again to get the transferred value.
     */
    public EditText primaryAmountEdit;
    public EditText secondaryAmountEdit;
    public EditText gasPriceEdit;
    public EditText gasLimitEdit;
    public View confirmButton;
    public TextView maxButton;
    /**
     * Destination address, read from the "wallet_address" extra. It is sent as the "to" address
     * and is also stored as the token address on the TransactionBean.
     */
    public String walletAddress;
    /**
     * Decimal string from the "key_token_scale" extra, parsed again as a BigDecimal on every use.
     * It must be a non-zero number because every conversion divides or multiplies by it. In the
     * watchers a parse or divide failure is caught and just clears the mirrored field.
     */
    public String tokenScale;
    public String tokenSymbol;
    public TokenListPopup tokenPopup;
    public QWWallet wallet;
    /**
     * Starts as the qkc token from TokenDao and is replaced by selectToken. Its symbol decides
     * which checks onConfirmClicked runs, and its address is passed to the view model as the gas
     * token.
     */
    public QWToken token;
    public View loadingView;
    public TransactionModelFactory viewModelFactory;
    public JustifyTextView balanceInfoView;
    /**
     * Current share address of the wallet. It is saved and restored under "current_address", and
     * onActivityResult compares its chain and shard with those of walletAddress after a merge.
     */
    @Nullable
    public String shareAddress;
    /**
     * Sending address. It comes from the "key_from" extra, or refreshBalances fills it with the
     * wallet's current share address when it is empty.
     */
    public String fromAddress;
    public TransactionViewModel viewModel;
    /**
     * Positive native type-1 balances on the sending chain and shard, plus a qkc entry that is
     * always present. This list feeds the token picker and the gas check in onConfirmClicked, and
     * stays null until refreshBalances runs.
     */
    public ArrayList<QWBalance> balances;
    /**
     * Sum of the qkc balances on the sending chain and shard, decoded from hex. onConfirmClicked
     * compares the needed amount against it.
     */
    public BigInteger qkcBalance;
    public PrimaryAmountWatcher primaryWatcher;
    public SecondaryAmountWatcher secondaryWatcher;
    public ActivityHandler handler;
    /**
     * Gas price in gwei as last delivered by the view model. Edits to the gas price field do not
     * change it. selectToken scales this value, not the field, and the balance helpers use it to
     * price a fixed 30000-gas cost.
     */
    public String gasPriceGwei = "10";

    /**
     * Runs a delayed estimate. The activity is held through a WeakReference so that a queued
     * message does not keep a closed screen alive. Every message triggers requestEstimate(false),
     * whatever its what value.
     */
    public static class ActivityHandler extends Handler {
        /**
         * While a message with this code is queued, requestEstimate returns early. Keystrokes
         * within the one-second delay therefore collapse into the single estimate that was
         * scheduled first.
         */
        private static final int WHAT_REQUEST_ESTIMATE = 0x01;
        
        public WeakReference<PublicSaleTransactionCreateActivity> activityRef;

        public ActivityHandler(PublicSaleTransactionCreateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublicSaleTransactionCreateActivity activity = activityRef.get();
            // Does nothing once the activity has been collected or is finishing, so a late message
            // cannot touch torn-down views.
            if (activity != null && !activity.isFinishing()) {
                // Passing false makes requestEstimate send the request at once instead of queueing
                // another message.
                activity.requestEstimate(false);
            }
        }
    }

    /**
     * Attached to the gas price and gas limit fields. Empty, non-numeric or non-positive input
     * disables confirm directly. Any other input defers to updateConfirmButton, which checks every
     * field.
     */
    public class DecimalInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: "0" disables the button, "abc" fails isNumeric and disables it, and "21000"
            // goes on to updateConfirmButton.
            if (!TextUtils.isEmpty(s) && isNumeric(s)) {
                double number = Double.parseDouble(s.toString());
                if (number <= 0) {
                    confirmButton.setEnabled(false);
                } else {
                    updateConfirmButton();
                }
            } else {
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Treats anything Double.parseDouble accepts as numeric, so exponent forms such as "1e3"
         * also pass.
         */
        public final boolean isNumeric(CharSequence source) {
            try {
                Double.parseDouble(source.toString());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    // Mirrors the primary amount into the secondary field, divided by the token scale
    public class PrimaryAmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both watchers are detached so that the setText calls below, on either field, do not
            // re-enter this watcher or the other one. Both are reattached at the end of every
            // path.
            primaryAmountEdit.removeTextChangedListener(primaryWatcher);
            secondaryAmountEdit.removeTextChangedListener(secondaryWatcher);
            // An empty field clears the mirror and disables confirm, and no estimate is requested.
            if (TextUtils.isEmpty(s)) {
                confirmButton.setEnabled(false);
                secondaryAmountEdit.setText(null);
            } else {
                String inputText = s.toString().trim();
                // A leading "." or "," becomes "0." or "0,". s is replaced as well, so the steps
                // below see the corrected text, and the cursor is placed after the two characters.
                if (inputText.startsWith(".")) {
                    s = "0.";
                    primaryAmountEdit.setText("0.");
                    primaryAmountEdit.setSelection(2);
                } else if (inputText.startsWith(",")) {
                    s = "0,";
                    primaryAmountEdit.setText("0,");
                    primaryAmountEdit.setSelection(2);
                }

                // Keeps at most four fraction digits. Example: for "1.23456", indexOf(".") is 1
                // and the length is 7, so 7-1-1 = 5 > 4, and the text is cut to index 1+4+1 = 6,
                // giving "1.2345". The test uses inputText, but the cut uses s, which may already
                // be "0.".
                if (inputText.contains(".") && s.length() - 1 - s.toString().indexOf(".") > 4) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 4 + 1);
                    primaryAmountEdit.setText(s);
                    primaryAmountEdit.setSelection(s.length());
                } else if (inputText.contains(",") && s.length() - 1 - s.toString().indexOf(",") > 4) {
                    s = s.toString().subSequence(0, s.toString().indexOf(",") + 4 + 1);
                    primaryAmountEdit.setText(s);
                    primaryAmountEdit.setSelection(s.length());
                }

                try {
                    // BigDecimal rejects a comma as the decimal separator, so text such as "0,5"
                    // lands in the catch. The catch clears the mirror, and updateConfirmButton
                    // then finds that field empty and keeps confirm disabled.
                    BigDecimal primary = new BigDecimal(s.toString().trim());
                    // Rounds up to four places. Example: primary 5 with scale 3 gives 1.6667.
                    BigDecimal secondary = primary.divide(new BigDecimal(tokenScale), 4, RoundingMode.UP);
                    // Below one, an 18-digit quotient decides whether the mirror shows "0" instead
                    // of the rounded-up value. Example: 1 with scale 100000 is 0.00001, under
                    // 0.0001, so "0" is shown. 1 with scale 3 shows 0.3334.
                    if (secondary.compareTo(BigDecimal.ONE) < 0) {
                        BigDecimal small = primary.divide(new BigDecimal((tokenScale)), 18, RoundingMode.HALF_UP);
                        if (small.compareTo(new BigDecimal("0.0001")) < 0) {
                            secondaryAmountEdit.setText("0");
                        } else {
                            secondaryAmountEdit.setText(secondary.stripTrailingZeros().toPlainString());
                        }
                    } else {
                        secondaryAmountEdit.setText(secondary.stripTrailingZeros().toPlainString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    secondaryAmountEdit.setText(null);
                }

                // Runs after the mirror is written so the button check sees both fields.
                // requestEstimate(true) then only queues the delayed estimate.
                updateConfirmButton();
                requestEstimate(true);
            }
            secondaryAmountEdit.addTextChangedListener(secondaryWatcher);
            primaryAmountEdit.addTextChangedListener(primaryWatcher);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // Mirrors the secondary amount into the primary field, multiplied by the token scale
    public class SecondaryAmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same re-entry guard as in PrimaryAmountWatcher: both listeners are off while either
            // field is rewritten.
            primaryAmountEdit.removeTextChangedListener(primaryWatcher);
            secondaryAmountEdit.removeTextChangedListener(secondaryWatcher);
            if (TextUtils.isEmpty(s)) {
                confirmButton.setEnabled(false);
                primaryAmountEdit.setText(null);
            } else {
                String inputText = s.toString().trim();
                // Same leading-separator and four-digit fraction rules as the primary watcher,
                // applied to this field.
                if (inputText.startsWith(".")) {
                    s = "0.";
                    secondaryAmountEdit.setText("0.");
                    secondaryAmountEdit.setSelection(2);
                } else if (inputText.startsWith(",")) {
                    s = "0,";
                    secondaryAmountEdit.setText("0,");
                    secondaryAmountEdit.setSelection(2);
                }

                if (inputText.contains(".") && s.length() - 1 - s.toString().indexOf(".") > 4) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 4 + 1);
                    secondaryAmountEdit.setText(s);
                    secondaryAmountEdit.setSelection(s.length());
                } else if (inputText.contains(",") && s.length() - 1 - s.toString().indexOf(",") > 4) {
                    s = s.toString().subSequence(0, s.toString().indexOf(",") + 4 + 1);
                    secondaryAmountEdit.setText(s);
                    secondaryAmountEdit.setSelection(s.length());
                }

                try {
                    // Same comma behaviour as the primary watcher: BigDecimal throws, and the
                    // catch clears the primary field.
                    BigDecimal secondary = new BigDecimal(s.toString().trim());
                    // The product is not rounded. Example: 1.2345 with scale 3 gives 3.7035, shown
                    // in full because it is at least one.
                    BigDecimal primary = secondary.multiply(new BigDecimal(tokenScale));
                    // Below one the product is cut to four places. Example: 0.0001 with scale 0.5
                    // gives 0.00005, which truncates to 0.0000, so "0" is shown.
                    if (primary.compareTo(BigDecimal.ONE) < 0) {
                        BigDecimal small = primary.setScale(4, RoundingMode.DOWN);
                        if (small.compareTo(new BigDecimal("0.0001")) < 0) {
                            primaryAmountEdit.setText("0");
                        } else {
                            primaryAmountEdit.setText(small.stripTrailingZeros().toPlainString());
                        }
                    } else {
                        primaryAmountEdit.setText(primary.stripTrailingZeros().toPlainString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    primaryAmountEdit.setText(null);
                }

                // As in the primary watcher, the button is refreshed first and then a delayed
                // estimate is queued.
                updateConfirmButton();
                requestEstimate(true);
            }
            secondaryAmountEdit.addTextChangedListener(secondaryWatcher);
            primaryAmountEdit.addTextChangedListener(primaryWatcher);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The button is enabled only when the amount and its mirrored value are non-empty and the gas
     * limit and gas price are positive numbers. Whether the amount is positive is left to
     * onConfirmClicked.
     */
    public final void updateConfirmButton() {
        confirmButton.setEnabled(!(TextUtils.isEmpty(primaryAmountEdit.getText())
                || TextUtils.isEmpty(secondaryAmountEdit.getText())
                || !isPositiveNumber(gasLimitEdit.getText())
                || !isPositiveNumber(gasPriceEdit.getText())));
    }

    /**
     * Parse failures and values at or below zero both yield false. A NaN input also yields false,
     * because NaN > 0 is false.
     */
    private boolean isPositiveNumber(CharSequence source) {
        try {
            return Double.parseDouble(source.toString()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * With edit true it only schedules an estimate one second later. With false it asks the view
     * model now. It returns silently if the wallet has not arrived, the network is down, or an
     * estimate is already queued; the last case also drops direct calls while a delayed one is
     * pending.
     */
    public final void requestEstimate(boolean edit) {
        if (wallet == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }

        if (null != handler && handler.hasMessages(ActivityHandler.WHAT_REQUEST_ESTIMATE)) {
            return;
        }

        // The estimate is sent with the secondary amount, which parseToWei converts, not with the
        // primary amount the user may be editing. Either field is empty when the other did not parse.
        if (TextUtils.isEmpty(secondaryAmountEdit.getText()) || TextUtils.isEmpty(primaryAmountEdit.getText())) return;
        
        // The secondary text is the value converted to wei and sent with the estimate.
        BigInteger amount = AddressFormatter.parseToWei(secondaryAmountEdit.getText().toString());

        if (edit) {
            handler.sendEmptyMessageDelayed(ActivityHandler.WHAT_REQUEST_ESTIMATE, 1000);
        } else {
            // Accounts for which isEth() is true estimate from the current address. Other accounts
            // estimate from fromAddress, falling back to the current share address, and pass the
            // fixed "0x8bb0" value and the token address as the gas token.
            if (wallet.getCurrentAccount().isEth()) {
                viewModel.estimateEthGas(wallet.getCurrentAddress(), walletAddress, amount);
            } else {
                viewModel.estimateGas(TextUtils.isEmpty(fromAddress) ? wallet.getCurrentShareAddress() : fromAddress, walletAddress, amount, "0x8bb0", token.getAddress());
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These extras drive the whole screen: walletAddress and tokenScale are used in every
        // conversion and send.
        walletAddress = getIntent().getStringExtra("wallet_address");
        tokenScale = getIntent().getStringExtra("key_token_scale");
        fromAddress = getIntent().getStringExtra("key_from");

        String inputBalance = getIntent().getStringExtra("key_balance");

        topBar.setTitle(R.string.public_sale_title);

        confirmButton = findViewById(R.id.sure_btn);
        confirmButton.setOnClickListener(v -> onConfirmClicked());
        confirmButton.setEnabled(false);

        TextView titleView = findViewById(R.id.top_title_tv);
        tokenSymbol = getIntent().getStringExtra("key_token_symbol");
        titleView.setText(tokenSymbol);

        balanceInfoView = findViewById(R.id.balance_from_info_ll);

        // The upper info line shows the destination's formatted name, chain and shard. The
        // sender's line is filled later by refreshBalances.
        JustifyTextView textView = findViewById(R.id.balance_info_ll);
        String name = AddressFormatter.formatAddress(walletAddress);
        BigInteger chain = AddressFormatter.getChain(this, walletAddress);
        BigInteger shard = AddressFormatter.getShard(this, walletAddress, chain);
        textView.setText(String.format(getString(R.string.balance_info), name, chain.toString(), shard.toString()));

        maxButton = findViewById(R.id.max_tv);
        maxButton.setText(getString(R.string.token_all));
        maxButton.setOnClickListener(this::onMaxClicked);

        // The gas token starts as qkc until selectToken replaces it.
        token = TokenDao.getQkcToken();

        // Both watcher fields are assigned before any amount text is set, because each watcher
        // removes and re-adds both listeners through these fields.
        secondaryWatcher = new SecondaryAmountWatcher();
        secondaryAmountEdit = findViewById(R.id.secondary_amount_et);
        secondaryAmountEdit.addTextChangedListener(secondaryWatcher);

        primaryWatcher = new PrimaryAmountWatcher();
        primaryAmountEdit = findViewById(R.id.primary_amount_et);
        primaryAmountEdit.addTextChangedListener(primaryWatcher);

        gasPriceEdit = findViewById(R.id.gas_price_et);
        gasPriceEdit.addTextChangedListener(new DecimalInputWatcher());
        // Adds DecimalInputFilter to the filters already on the field instead of replacing them.
        ArrayList<InputFilter> inputFilterArrayList = new ArrayList<InputFilter>(Arrays.asList(gasPriceEdit.getFilters()));
        inputFilterArrayList.add(new DecimalInputFilter());
        InputFilter[] inputFilters = new InputFilter[inputFilterArrayList.size()];
        gasPriceEdit.setFilters(inputFilterArrayList.toArray(inputFilters));

        gasLimitEdit = findViewById(R.id.gas_limit_et);
        gasLimitEdit.addTextChangedListener(new DecimalInputWatcher());

        // 10^10 wei converted to gwei with no decimals is 10, the same as the default
        // gasPriceGwei.
        BigInteger gp = new BigInteger("10000000000");
        String gasprice = AddressFormatter.fromWei(gp.toString(), UnitConverter.Unit.GWEI,0);
        gasPriceEdit.setText(gasprice);
        // These setText calls fire DecimalInputWatcher. Confirm stays disabled anyway, because the
        // amount fields are still empty.
        gasLimitEdit.setText("1000000");

        loadingView = findViewById(R.id.loading_view);
        ViewCompat.setElevation(loadingView, DensityUtils.dp2px(3));

        // A prefilled amount, as passed by showBalanceSelector, goes through PrimaryAmountWatcher,
        // which fills the secondary field.
        if (!TextUtils.isEmpty(inputBalance)) {
            primaryAmountEdit.setText(inputBalance);
            primaryAmountEdit.setSelection(inputBalance.length());
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.public_sale_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_sale_transaction_create;
    }

    /**
     * Opens the token picker for the gas token rather than filling in an amount. Does nothing
     * until refreshBalances has produced at least one balance.
     */
    public final void onMaxClicked(View v) {
        if (balances == null || balances.isEmpty()) {
            return;
        }

        showTokenPicker(v);
    }

    /**
     * Receives a two-element result from the send-result stream. Anything else is ignored. The fee
     * is the gas price in wei times the gas limit, formatted to 9 decimals. The amount is primary
     * / tokenScale rounded up to 9 places; for example, 10 with scale 3 gives 3.333333334.
     */
    public final void startSend(String[] result) {
        if (result == null || result.length != 2) {
            return;
        }

        String feeRaw = AddressFormatter.gweiToWei(gasPriceEdit.getText().toString()).multiply(new BigInteger(gasLimitEdit.getText().toString().trim())).toString();
        String fee = AddressFormatter.formatAmount(feeRaw, true, 9);
        String amountStr = primaryAmountEdit.getText().toString().trim();
        BigDecimal amount = new BigDecimal(amountStr).divide(new BigDecimal(tokenScale), 9, BigDecimal.ROUND_UP).stripTrailingZeros();
        // The fixed 13 is the transaction type. walletAddress is passed both as the recipient and
        // in the token-address position, and the gas token symbol is passed upper-cased.
        TransactionSendActivity.launch(this, fromAddress, walletAddress, amount.toPlainString(), fee, result[0], result[1], token.getSymbol().toUpperCase(), wallet.getCurrentAccount().getType(), false, 13, tokenSymbol, walletAddress, token.getSymbol().toUpperCase());
        AnalyticsTracker.logSendConfirm(getApplicationContext(), wallet.getCurrentAddress(), tokenSymbol);
    }

    /**
     * Builds a TransactionBean with the same fee and amount rules as startSend, then opens the
     * signing screen for a result. The JSON must contain "hash" and "salt". A JSONException is
     * only printed, and then nothing is launched, although loading has already been hidden.
     */
    public final void onSignedTransactionJson(String json) {
        setLoading(false);
        TransactionBean tb = new TransactionBean();
        tb.setAccountType(wallet.getCurrentAccount().getType());
        String feeRaw = AddressFormatter.gweiToWei(gasPriceEdit.getText().toString()).multiply(new BigInteger(gasLimitEdit.getText().toString().trim())).toString();
        String fee = AddressFormatter.formatAmount(feeRaw, true, 9);
        tb.setCost(fee);
        String amountStr = primaryAmountEdit.getText().toString().trim();
        BigDecimal amount = new BigDecimal(amountStr).divide(new BigDecimal(tokenScale), 9, BigDecimal.ROUND_UP).stripTrailingZeros();
        tb.setAmount(amount.toPlainString());
        tb.setFrom(fromAddress);
        tb.setTo(walletAddress);
        tb.setTxType(13);
        tb.setTokenSymbol(tokenSymbol);
        tb.setTokenAddress(walletAddress);
        tb.setGasTokenSymbol(token.getSymbol().toUpperCase());

        try {
            JSONObject jsonObject = new JSONObject(json);
            String hash = jsonObject.getString("hash");
            // The hash shown to the user is passed through Hash.sha3, while the raw hash is
            // handed over separately to the signing screen.
            jsonObject.put("hash", org.web3j.crypto.Hash.sha3(hash));
            tb.setSalt(jsonObject.getString("salt"));
            SignMessageShowActivity.launchForResult(PublicSaleTransactionCreateActivity.this, jsonObject.toString(), hash, tb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Target of the wallet stream. It stores the wallet and share address and rebuilds balances,
     * which may also fill fromAddress. When online, it then fetches the gas price for the
     * converted destination address and requests an estimate at once.
     */
    public final void onWalletChanged(QWWallet wallet) {
        this.wallet = wallet;
        shareAddress = wallet.getCurrentShareAddress();
        refreshBalances();
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String address = AddressFormatter.convertAddress(this.walletAddress);
            viewModel.fetchGasPrice(address);
            requestEstimate(false);
        }
    }

    /**
     * Returns the first qkc balance whose chain and shard match, decoded from hex, or zero when
     * none match or the account has no balances. Entries without a token are skipped, and matching
     * entries are expected to carry a chain and a shard.
     */
    public final BigInteger getChainShardBalance(BigInteger chain, BigInteger shard) {
        BigInteger balance = BigInteger.ZERO;
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null) {
            for (QWBalance balance1 : balances) {
                if (balance1.getQWToken() == null) {
                    continue;
                }
                if (!"qkc".equals(balance1.getQWToken().getSymbol())) {
                    continue;
                }
                QWChain qwChain = balance1.getChain();
                QWShard qwShard = balance1.getQWShard();
                BigInteger qwChainInt = HexUtils.toBigInteger(qwChain.getChain());
                BigInteger qwShardInt = HexUtils.toBigInteger(qwShard.getShard());
                if (qwChainInt.equals(chain) && qwShardInt.equals(shard)) {
                    return HexUtils.toBigInteger(balance1.getBalance());
                }
            }
        }
        return balance;
    }

    /**
     * Sums what qkc balances on other chains and shards can give after each pays a fixed cost of
     * gasPriceGwei × 30000 gas. Only balances larger than that cost count, and the sending shard
     * is left out. Example: at 10 gwei the cost is 3e14 wei, so a shard holding 1e15 adds 7e14.
     */
    public final boolean hasEnoughBalance(BigInteger neededBalance, BigInteger neededChain, BigInteger neededShard) {
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceGwei);
        BigInteger gasCost = gasPrice.multiply(new BigInteger("30000"));
        BigInteger totalAvailable = BigInteger.ZERO;
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null) {
            for (QWBalance balance : balances) {
                if (balance.getQWToken() == null || !"qkc".equals(balance.getQWToken().getSymbol())) {
                    continue;
                }

                BigInteger shardBalance = HexUtils.toBigInteger(balance.getBalance());
                QWChain balanceChain = balance.getChain();
                QWShard balanceShard = balance.getQWShard();
                boolean isSendShard = HexUtils.toBigInteger(balanceChain.getChain()).equals(neededChain) && HexUtils.toBigInteger(balanceShard.getShard()).equals(neededShard);
                if (!isSendShard && gasCost.compareTo(shardBalance) < 0) {
                    BigInteger availableBalance = shardBalance.subtract(gasCost);
                    totalAvailable = totalAvailable.add(availableBalance);
                }
            }
        }
        return totalAvailable.compareTo(neededBalance) >= 0;
    }

    /**
     * Returns every qkc balance that holds at least amount plus the same fixed 30000-gas cost, in
     * account order. Unlike hasEnoughBalance, the sending shard is not left out here.
     */
    public final ArrayList<QWBalance> getBalancesCovering(BigInteger amount) {
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceGwei);
        BigInteger gasCost = gasPrice.multiply(new BigInteger("30000"));
        BigInteger needTotal = amount.add(gasCost);
        ArrayList<QWBalance> results = new ArrayList<>();
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null) {
            for (QWBalance balance : balances) {
                if (balance.getQWToken() == null) {
                    continue;
                }

                if (!"qkc".equals(balance.getQWToken().getSymbol())) {
                    continue;
                }

                BigInteger shardBalance = HexUtils.toBigInteger(balance.getBalance());
                if (needTotal.compareTo(shardBalance) > 0) {
                    continue;
                }

                results.add(balance);
            }
        }
        return results;
    }

    /**
     * Any failure while hiding the keyboard is only printed.
     */
    public final void hideKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder token = editText.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends above two thirds of the decor
     * height. Example: for a height of 1800 the threshold is 1200, so a bottom of 1100 counts as
     * shown.
     */
    public final boolean isKeyboardShown() {
        View rootView = getWindow().getDecorView();
        int screenHeight = rootView.getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int heightDifference = screenHeight * 2 / 3;
        return heightDifference > rect.bottom;
    }

    /**
     * Picking an entry builds that chain's and shard's address from the wallet's current address
     * and reopens this screen with it as "key_from", carrying the typed amount. Request 2005 makes
     * this screen finish when the new one returns RESULT_OK. Entries without a chain or shard do
     * nothing.
     */
    public final void showBalanceSelector(ArrayList<QWBalance> balances, String amount, String title) {
        BalanceSelectorDialog dialog = new BalanceSelectorDialog(this);
        dialog.setBalances(balances);
        dialog.setTitleText(title);
        dialog.setOnSelectListener(position -> {
            QWBalance balance = balances.get(position);
            QWChain send = balance.getChain();
            QWShard shard = balance.getQWShard();
            if (send != null && shard != null) {
                String shardAddress = HexUtils.toShardAddress(wallet.getCurrentAddress(), send.getChain(), shard.getShard());
                String fromAccount = AddressFormatter.formatAddress(shardAddress);

                Intent intent = new Intent(PublicSaleTransactionCreateActivity.this, PublicSaleTransactionCreateActivity.class);
                intent.putExtra("key_from", fromAccount);
                intent.putExtra("wallet_address", walletAddress);
                intent.putExtra("key_token_scale", tokenScale);
                intent.putExtra("key_token_symbol", tokenSymbol);
                intent.putExtra("key_balance", amount);
                startActivityForResult(intent, 2005);
                AnalyticsTracker.logShardSwitch(getApplicationContext(), wallet.getCurrentAddress(), tokenSymbol);
            }
        });
        dialog.showDialog();
    }

    public final void setLoading(boolean value) {
        if (value) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts primary / tokenScale, rounded up at 18 places, to wei. Gas values come from the
     * fields, not from gasPriceGwei. The loading view shown here is cleared later by the progress,
     * error or result observers.
     */
    public final void sendSignedTransaction(String signature) {
        setLoading(true);
        String gasPriceStr = gasPriceEdit.getText().toString().trim();
        String gasLimitStr = gasLimitEdit.getText().toString().trim();
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceStr);
        BigInteger gasLimit = new BigInteger(gasLimitStr);
        String amountStr = primaryAmountEdit.getText().toString().trim();
        BigDecimal amount = (new BigDecimal(amountStr)).divide(new BigDecimal(tokenScale), 18, BigDecimal.ROUND_UP);
        BigInteger value = AddressFormatter.parseToWei(amount.toString());

        viewModel.sendTransaction(signature, fromAddress, walletAddress, value, gasPrice, gasLimit, AppConfig.networkId, "0x8bb0", token.getAddress());
        AnalyticsTracker.logSend(getApplicationContext(), tokenSymbol, fromAddress);
    }

    /**
     * Same value and gas handling as sendSignedTransaction, but creates an unsigned transaction
     * for a watch wallet.
     */
    public final void sendWatchTransaction() {
        setLoading(true);
        String gasPriceStr = gasPriceEdit.getText().toString().trim();
        String gasLimitStr = gasLimitEdit.getText().toString().trim();
        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceStr);
        BigInteger gasLimit = new BigInteger(gasLimitStr);
        String amountStr = primaryAmountEdit.getText().toString().trim();
        BigDecimal amount = (new BigDecimal(amountStr)).divide(new BigDecimal(tokenScale), 18, BigDecimal.ROUND_UP);
        BigInteger value = AddressFormatter.parseToWei(amount.toString());

        viewModel.createWatchTransaction(fromAddress, walletAddress, value, gasPrice, gasLimit, AppConfig.networkId, "0x8bb0", token.getAddress());
        AnalyticsTracker.logSend(getApplicationContext(), tokenSymbol, fromAddress);
    }

    /**
     * Observer of the gas-limit stream. Setting the text fires DecimalInputWatcher, which
     * re-evaluates confirm.
     */
    public final void setGasLimit(BigInteger number) {
        String result = number.toString();
        gasLimitEdit.setText(result);
    }

    /**
     * Also records the value as the base for selectToken. Because selectToken does not change
     * gasPriceGwei, repeated selections do not compound: at 10 gwei, a factor of 0.5 shows 5, and
     * then a factor of 2 shows 20.
     */
    public final void setGasPrice(String result) {
        gasPriceEdit.setText(result);
        gasPriceGwei = result;
    }

    // Validates the input and balances; offers another shard or a merge when the current shard is short
    public final void onConfirmClicked() {
        if (!NetworkUtils.isNetworkAvailable(PublicSaleTransactionCreateActivity.this)) {
            ToastUtils.show(this, R.string.toast_network_error);
            return;
        }

        // Comparing with compareTo treats "0" and "0.00" alike as a zero amount.
        String amountStr = primaryAmountEdit.getText().toString().trim();
        BigDecimal qkcAmount = new BigDecimal(amountStr);
        if (qkcAmount.compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.show(this, R.string.token_sended_error);
            primaryAmountEdit.requestFocus();
            return;
        }

        // The mirror is checked as well, so an amount whose mirror shows "0", such as 1 with scale
        // 100000, is rejected.
        float secondaryAmount = Float.parseFloat(secondaryAmountEdit.getText().toString());

        if (secondaryAmount == 0) {
            ToastUtils.show(this, R.string.token_sended_error);
            primaryAmountEdit.requestFocus();
            return;
        }

        BigInteger gasPrice = AddressFormatter.gweiToWei(gasPriceEdit.getText().toString());
        BigInteger gasLimit = new BigInteger(gasLimitEdit.getText().toString().trim());
        BigInteger gas = gasPrice.multiply(gasLimit);
        // Value in wei: primary / tokenScale at four places, where rounding mode 0 is ROUND_UP.
        // Example: 5 with scale 2 gives 2.5, which is 2.5e18 wei.
        BigInteger rawValue = UnitConverter.toWei(qkcAmount.divide(new BigDecimal(tokenScale), 4, 0), UnitConverter.Unit.ETHER).toBigInteger();
        
        boolean balanceNotEnough;
        // When qkc pays the gas, gas plus value must fit in qkcBalance. Otherwise only the value
        // is compared here, and the gas token is checked further down.
        if (TextUtils.equals("qkc", token.getSymbol())) {
            BigInteger qkc = gas.add(rawValue);
            balanceNotEnough = qkc.compareTo(qkcBalance) > 0;
        } else {
            balanceNotEnough = rawValue.compareTo(qkcBalance) > 0;
        }

        BigInteger sendChain = AddressFormatter.getChain(getApplicationContext(), fromAddress);
        BigInteger sendShard = AddressFormatter.getShard(getApplicationContext(), fromAddress, sendChain);
        BigInteger calcChain = AddressFormatter.getChain(getApplicationContext(), walletAddress);
        BigInteger calcShard = AddressFormatter.getShard(getApplicationContext(), walletAddress, calcChain);

        // When the sending shard is short, it first offers any shard that covers the value plus
        // the fixed cost. Failing that, it subtracts what the destination's chain and shard
        // already hold. Example: a value of 5e18 with 2e18 already there needs 3e18, and a merge
        // is offered if the other shards can cover that.
        if (balanceNotEnough) {
            ArrayList<QWBalance> balances1 = getBalancesCovering(rawValue);
            if (!balances1.isEmpty()) {
                String content = String.format(getString(R.string.balance_shard_modify_info), sendChain.toString(), sendShard.toString());
                showBalanceSelector(balances1, amountStr, content);
                return;
            }

            BigInteger needBalance = new BigInteger(rawValue.toString());
            BigInteger calcBalance = getChainShardBalance(calcChain, calcShard);
            if (calcBalance.compareTo(BigInteger.ZERO) > 0) {
                needBalance = needBalance.subtract(calcBalance);
            }

            if (hasEnoughBalance(needBalance, calcChain, calcShard)) {
                String dstAddress = AddressFormatter.getMergeAddress(getApplicationContext(), fromAddress, walletAddress);
                String balance = needBalance.toString();
                ConfirmDialog dialog = new ConfirmDialog(PublicSaleTransactionCreateActivity.this);
                dialog.setTitle(R.string.send_balance_to_shard_cash_title);
                dialog.setMessage(String.format(getString(R.string.send_balance_to_shard_cash_content), "QKC"));
                dialog.setNegativeButton(R.string.btn_cancel, v -> dialog.dismiss());
                // Confirming opens MergeActivity with the needed amount and the merge address,
                // under request 2003, which onActivityResult handles.
                dialog.setPositiveButton(R.string.btn_confirm, v -> {
                    Intent intent = new Intent(this, MergeActivity.class);
                    intent.putExtra("key_balance", balance);
                    intent.putExtra("wallet_address", dstAddress);
                    startActivityForResult(intent, 2003);
                    dialog.dismiss();
                    AnalyticsTracker.logShardSwitch(getApplicationContext(), wallet.getCurrentAddress(), tokenSymbol);
                });
                dialog.show();
            } else {
                // No source can cover the shortfall, so only a toast is shown and nothing is sent.
                ToastUtils.show(this, R.string.send_balance_to_shard_cash_title);
            }
            return;
        }

        // For a non-qkc gas token, the first entry in balances with the same symbol must hold at
        // least gas. The loop stops after that entry. If no entry matches, no check is made.
        if (!TextUtils.equals("qkc", token.getSymbol())) {
            for (QWBalance b : balances) {
                if (!TextUtils.equals(token.getSymbol(), b.getQWToken().getSymbol())) {
                    continue;
                }
                String balanceStr = b.getBalance();
                BigInteger balance = TextUtils.isEmpty(balanceStr) ? BigInteger.ZERO : HexUtils.toBigInteger(b.getBalance());
                if (balance.compareTo(gas) < 0) {
                    ConfirmDialog dialog = new ConfirmDialog(PublicSaleTransactionCreateActivity.this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessageRes(R.string.public_sale_gas_fee_error);
                    dialog.setPositiveButton(R.string.btn_confirm, v -> dialog.dismiss());
                    dialog.show();
                    return;
                }
                break;
            }
        }

        // The token's reserve must cover gas divided by its refund percentage, rounded up at 9
        // places. Example: gas 1e15 with a percentage of 0.5 needs a reserve of 2e15.
        if (!TextUtils.equals("QKC", token.getSymbol().toUpperCase())) {
            BigDecimal tokenValue = token.getReserveTokenBalance();
            BigDecimal refundPercentage = token.getRefundPercentage();
            BigDecimal reserveTokenValue = new BigDecimal(gas);
            BigDecimal dividedValue = reserveTokenValue.divide(refundPercentage, 9, RoundingMode.CEILING);

            if (tokenValue.compareTo(dividedValue) < 0) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessageRes(R.string.public_sale_token_fee_error);
                dialog.setPositiveButton(R.string.btn_confirm, v -> dialog.dismiss());
                dialog.show();
                return;
            }
        }

        // Watch wallets send without a password. Other wallets go through the password dialog,
        // which passes a signature to sendSignedTransaction.
        if (wallet.isWatch()) {
            sendWatchTransaction();
        } else {
            showPasswordDialog();
        }
    }

    public final void showPasswordDialog() {
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String signature) {
                sendSignedTransaction(signature);
            }
        });
    }

    /**
     * refreshBalances drops zero balances, so this adds a qkc entry with "0x0" when none is
     * present. The token picker can then always offer qkc.
     */
    public final void ensureQkcBalanceEntry() {
        QWToken qkc = TokenDao.getQkcToken();
        boolean exists = false;
        for (QWBalance balance : balances) {
            if (TextUtils.equals(balance.getQWToken().getSymbol(), qkc.getSymbol())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            QWBalance balance = new QWBalance();
            balance.setQWToken(qkc);
            balance.setBalance("0x0");
            balances.add(balance);
        }
    }

    /**
     * Rebuilds the field list and qkcBalance for the sending chain and shard, filling fromAddress
     * first when it is empty. Only native type-1 tokens on that chain and shard are read. Every
     * qkc entry adds to qkcBalance, while only positive balances join the list. Requires the
     * wallet to be set.
     */
    public final void refreshBalances() {
        balances = new ArrayList<QWBalance>();
        if (TextUtils.isEmpty(fromAddress)) {
            fromAddress = this.wallet.getCurrentShareAddress();
        }
        BigInteger chain = AddressFormatter.getChain(this, fromAddress);
        BigInteger shard = AddressFormatter.getShard(this, fromAddress, chain);
        String name = AddressFormatter.formatAddress(fromAddress);
        String text = String.format(getString(R.string.balance_info), name, chain.toString(), shard.toString());
        balanceInfoView.setText(text);

        qkcBalance = BigInteger.ZERO;
        // This local variable shadows the field of the same name. The field is reached through
        // this.balances.
        Collection<QWBalance> balances = wallet.getCurrentAccount().getBalances();
        if (balances != null && !balances.isEmpty()) {
            for (QWBalance balance : balances) {
                QWToken token = balance.getQWToken();
                if (token == null) {
                    continue;
                }

                if (1 != token.getType() || !token.isNative()) {
                    continue;
                }

                QWChain b = balance.getChain();
                QWShard s = balance.getQWShard();
                BigInteger qwChain = HexUtils.toBigInteger(b.getChain());
                BigInteger qwShard = HexUtils.toBigInteger(s.getShard());

                boolean isCurrentChain = qwChain.equals(chain) && qwShard.equals(shard);
                if (!isCurrentChain) {
                    continue;
                }

                boolean isQKC = "qkc".equals(balance.getQWToken().getSymbol());
                if (isQKC) {
                    qkcBalance = qkcBalance.add(HexUtils.toBigInteger(balance.getBalance()));
                }

                if (BigInteger.ZERO.compareTo(HexUtils.toBigInteger(balance.getBalance())) < 0) {
                    this.balances.add(balance);
                }
            }
        }

        ensureQkcBalanceEntry();
        maxButton.setVisibility(View.VISIBLE);
    }

    /**
     * The popup and its listener are created once, but the adapter is rebuilt on every call from
     * the current balances and token symbol. Picking the current token does nothing. A token with
     * a refund percentage is selected at once; otherwise fetchTokenInfo is called, and its answer
     * comes back through the token stream into selectToken.
     */
    public final void showTokenPicker(View view) {
        if (tokenPopup == null) {
            tokenPopup = new TokenListPopup(this);
            tokenPopup.setOnItemClickListener((index, o) -> {
                QWToken token = ((QWBalance) o).getQWToken();
                if (this.token != null && TextUtils.equals(this.token.getAddress(), token.getAddress())) {
                    return;
                }

                if (token.getRefundPercentage() != null) {
                    selectToken(token);
                } else {
                    viewModel.fetchTokenInfo(token, fromAddress);
                }
            });
        }
        tokenPopup.setAdapter(new TransactionCreateActivity.BalanceAdapter(balances, this.token.getSymbol()));
        // With the keyboard open, it asks for the keyboard to hide and shows the popup 100 ms
        // later.
        if (isKeyboardShown()) {
            hideKeyboard(gasPriceEdit);
            gasPriceEdit.postDelayed(() -> tokenPopup.showAt(view, (int) DensityUtils.dp2px(175)), 100);
        } else {
            tokenPopup.showAt(view, (int) DensityUtils.dp2px(175));
        }
    }

    /**
     * A null token, as the token stream may deliver, shows a fee tip and keeps the current token.
     * Otherwise it takes the token and sets the gas price field to gasPriceGwei × refund
     * percentage, which fires DecimalInputWatcher. It then estimates at once and copies the refund
     * data onto matching balance entries, so picking that token again skips the fetch.
     */
    public final void selectToken(QWToken token) {
        if (token == null) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessageRes(R.string.public_sale_fee_tip);
            dialog.setPositiveButton(R.string.btn_confirm, v -> dialog.dismiss());
            dialog.show();
            return;
        }

        this.token = token;
        maxButton.setText(token.getSymbol().toUpperCase());
        BigDecimal gasPrice = new BigDecimal(gasPriceGwei);
        BigDecimal result = gasPrice.multiply(token.getRefundPercentage());
        String gasPriceStr = result.stripTrailingZeros().toPlainString();
        gasPriceEdit.setText(gasPriceStr);
        requestEstimate(false);

        if (balances != null) {
            balances.forEach(balance -> {
                QWToken t = balance.getQWToken();
                if (TextUtils.equals(t.getAddress(), token.getAddress())) {
                    t.setRefundPercentage(token.getRefundPercentage());
                    t.setReserveTokenBalance(token.getReserveTokenBalance());
                }
            });
        }
    }

    /**
     * Only RESULT_OK is acted on. For 2005 (this screen reopened on another shard), this copy
     * finishes. For 1002, it passes RESULT_OK to its own caller and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 2005) {
                finish();
            } else if (requestCode == 2003) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_result", requestCode);

                if (!TextUtils.isEmpty(walletAddress) && !TextUtils.isEmpty(shareAddress)) {
                    BigInteger newChain = AddressFormatter.getChain(getApplicationContext(), walletAddress);
                    BigInteger newShard = AddressFormatter.getShard(getApplicationContext(), walletAddress, newChain);
                    BigInteger oldChain = AddressFormatter.getChain(getApplicationContext(), shareAddress);
                    BigInteger oldShard = AddressFormatter.getShard(getApplicationContext(), shareAddress, oldChain);
                    if (!newChain.equals(oldChain) || !newShard.equals(oldShard)) {
                        AppPrefs.saveChain(getApplicationContext(), shareAddress, HexUtils.toHexString(newChain));
                        AppPrefs.saveShard(getApplicationContext(), shareAddress, HexUtils.toHexString(newShard));
                        intent.putExtra("key_change_shard", true);
                    }
                }
                startActivity(intent);
            } else if (requestCode == 1002) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes first so that viewModelFactory is set before the ViewModelProvider call
        // below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            shareAddress = savedInstanceState.getString("current_address");
        }
        
        // The handler must exist before a wallet arrives, because requestEstimate(true) uses it
        // without a null check once the wallet is set.
        handler = new ActivityHandler(this);
        
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        // All observers are registered before loadWallet, so the wallet and the values that follow
        // from it reach their handlers.
        viewModel.getWalletLiveData().observe(this, this::onWalletChanged);
        viewModel.getSendResultLiveData().observe(this, this::startSend);
        viewModel.getProgressLiveData().observe(this, this::setLoading);
        viewModel.getErrorLiveData().observe(this, c -> hideLoading());
        viewModel.getSendErrorLiveData().observe(this, e -> {
            setLoading(false);
            ToastUtils.show(this, R.string.transaction_error);
        });
        viewModel.getGasPriceLiveData().observe(this, this::setGasPrice);
        viewModel.getGasLimitLiveData().observe(this, this::setGasLimit);
        viewModel.getTokenLiveData().observe(this, this::selectToken);
        viewModel.getSignJsonLiveData().observe(this, this::onSignedTransactionJson);
        viewModel.loadWallet();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same key as onSaveInstanceState and onCreate, so the share address survives recreation
        // until a new wallet replaces it.
        shareAddress = savedInstanceState.getString("current_address");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_address", shareAddress);
    }
}
