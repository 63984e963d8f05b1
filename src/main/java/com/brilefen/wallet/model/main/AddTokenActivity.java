/*
 * Screen for adding a token to the current wallet by its contract address. onCreate finds the
 * wallet's address type, which picks the input hint, the validator and the error text, and it
 * subscribes to three view model streams. The submit button has two modes: while the token details
 * are hidden it checks the address and asks the view model to fetch the token; once showToken has
 * shown them, it saves the token. The text watcher goes back to search mode whenever the input no
 * longer matches the fetched token's address. Token addresses the view model emits go to
 * handleTokenAddress.
 */
package com.brilefen.wallet.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.brilefen.wallet.rx.NetworkChangeEvent;

import javax.inject.Inject;

import unnamed.AddressFormatValidator;
import unnamed.AddressFormatter;
import org.greenrobot.eventbus.EventBus;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.AddressValidator;
import unnamed.NetworkUtils;
import unnamed.ActivityInjector;

public class AddTokenActivity extends BaseActivity {
    @Inject
    public MainWalletViewModelFactory viewModelFactory;
    public MainWallerViewModel viewModel;

    public EditText addressInput;
    public TextView tokenName;
    public TextView tokenSymbol;
    public TextView tokenDecimals;
    public TextView submitButton;
    public View tokenInfoLayout;
    public View progressBar;
    public QWToken token;
    public QWWallet wallet;
    public String walletAddress;
    public int addressType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so viewModelFactory is already set when the view
        // model is built further down.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // resolveAddressType dereferences this wallet, so the activity must be started with a
        // "key_wallet" extra.
        wallet = getIntent().getParcelableExtra("key_wallet");
        resolveAddressType();
        // Type 2 gets no hint here; only types 3 and 1 get one.
        if (addressType == 3) {
            addressInput.setHint(R.string.add_token_hint_eth);
        } else if (addressType == 1) {
            addressInput.setHint(R.string.add_token_hint_qkc);
        }
        // Each observer below feeds one outcome: fetched token details, lookup failure, or a
        // resolved token address.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(MainWallerViewModel.class);
        viewModel.getTokenInfo().observe(this, this::showToken);
        viewModel.getError().observe(this, error -> onTokenLookupFailed());
        viewModel.getTokenAddress().observe(this, this::handleTokenAddress);
        String address = getIntent().getStringExtra("key_token_address");
        if (!TextUtils.isEmpty(address)) {
            addressInput.setText(address);
            // Without a network the address is still filled in but no lookup starts, so the user
            // must press submit to retry.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressBar.setVisibility(View.VISIBLE);
                viewModel.fetchToken(address.trim(), addressType);
            }
            // walletAddress is read only when a token address came in the intent;
            // handleTokenAddress uses it to decide between opening a transaction and returning a
            // result.
            walletAddress = getIntent().getStringExtra("wallet_address");
        }
    }

    /**
     * An empty address counts as invalid. If walletAddress is set, this screen is replaced by the
     * transaction screen with both addresses. Otherwise the address goes back to the caller as
     * RESULT_OK on the launching intent.
     */
    public final void handleTokenAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            showInvalidAddressError();
        } else if (!TextUtils.isEmpty(walletAddress)) {
            Intent intent = new Intent(this, TransactionCreateActivity.class);
            intent.putExtra("wallet_address", walletAddress);
            intent.putExtra("key_token_address", address);
            startActivity(intent);
            finish();

            // An event carrying an empty string is posted on the default EventBus after the new
            // screen has started.
            NetworkChangeEvent event = new NetworkChangeEvent("");
            EventBus.getDefault().post(event);
        } else {
            Intent intent = getIntent();
            intent.putExtra("key_token_address", address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        topBar.setTitle(R.string.add_token_title);
        progressBar = findViewById(R.id.loading_bar);
        ViewCompat.setElevation(progressBar, DensityUtils.dpToPx(4));
        addressInput = findViewById(R.id.address_input);
        tokenInfoLayout = findViewById(R.id.token_info_layout);
        tokenName = findViewById(R.id.address_token_name);
        tokenSymbol = findViewById(R.id.address_token_symbol);
        tokenDecimals = findViewById(R.id.address_token_decimals);
        submitButton = findViewById(R.id.bottom);
        // The button stays disabled until the text watcher sees non-empty input.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> onSubmitClicked());
        addressInput.addTextChangedListener(new AddressTextWatcher());
    }


    public final void onSubmitClicked() {
        // A visible details panel means showToken ran for the current text, so token is not null
        // and can be saved.
        if (tokenInfoLayout.getVisibility() == View.VISIBLE) {
            saveToken();
        } else {
            String address = addressInput.getText().toString();
            if (addressType == 3) {
                // Because && binds tighter than ||, this rejects empty input, or input that fails
                // both the full address check and the format check. Passing either check is
                // enough.
                if (TextUtils.isEmpty(address) ||
                        !AddressValidator.isValidAddress(address.trim()) &&
                                !AddressValidator.isValidAddressFormat(address.trim())) {
                    ToastUtils.show(this, R.string.add_token_invalid_eth);
                    return;
                }
            }
            else if (addressType == 2) {
                // Type 2 addresses have only one check, so they must pass isValidAddress.
                if (TextUtils.isEmpty(address) ||
                        !AddressFormatValidator.isValidAddress(address.trim())) {
                    ToastUtils.show(this, R.string.add_token_invalid_trx);
                    return;
                }
            } else if (addressType == 1) {
                if (TextUtils.isEmpty(address) ||
                        !AddressFormatter.isValidAddress(address.trim()) && !AddressFormatter.isValidAddressFormat(
                                address.trim())) {
                    ToastUtils.show(this, R.string.add_token_invalid_qkc);
                    return;
                }
            }

            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }

            // The progress bar stays up until showToken or onTokenLookupFailed hides it.
            progressBar.setVisibility(View.VISIBLE);
            viewModel.fetchToken(address.trim(), addressType);
        }
    }

    /**
     * Shows the same per-type message as a bad address, so a failed lookup and an invalid address
     * look the same to the user.
     */
    public final void onTokenLookupFailed() {
        showInvalidAddressError();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps the token so the text watcher and saveToken can use it later, then switches the button
     * to add mode.
     */
    public final void showToken(QWToken token) {
        this.token = token;
        tokenName.setText(token.getName());
        tokenSymbol.setText(this.token.getSymbol());
        tokenDecimals.setText(this.token.getDecimals());
        tokenInfoLayout.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.add_token_add);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Any type other than 3 or 1, which in practice means 2, falls through to the TRX message.
     */
    public final void showInvalidAddressError() {
        if (addressType == 3) {
            ToastUtils.show(this, R.string.add_token_invalid_eth);
        } else if (addressType == 1) {
            ToastUtils.show(this, R.string.add_token_invalid_qkc);
        } else {
            ToastUtils.show(this, R.string.add_token_invalid_trx);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.add_token_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_token;
    }

    /**
     * Does nothing when wallet is null. The token is added under the wallet's current address and
     * the same symbol and address are sent to analytics.
     */
    public final void saveToken() {
        if (wallet != null) {
            viewModel.addToken(wallet.getCurrentAddress(), token);

            AnalyticsTracker.trackAddToken(getApplicationContext(), token.getSymbol(),
                    wallet.getCurrentAddress());
        }
    }

    // Address type from the wallet's address format: 2 or 3 when a validator matches, 1 otherwise
    public final void resolveAddressType() {
        if (AddressFormatValidator.isValidAddress(wallet.getCurrentAddress())) {
            addressType = 2;
        }
        else if(AddressValidator.isValidAddress(wallet.getCurrentAddress())) {
            addressType = 3;
        } else {
            addressType = 1;
        }
    }

    /**
     * Keeps the button's state and mode in step with the text. It is enabled only for non-empty
     * input, and it is in add mode only while the text equals the fetched token's address.
     */
    public class AddressTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
            // The comparison uses the raw, untrimmed text. For example, adding a space after a
            // fetched address hides the details and needs a new search, while deleting it restores
            // add mode without a new lookup.
            if (token != null && TextUtils.equals(token.getAddress(), s)) {
                tokenInfoLayout.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.add_token_add);
            } else {
                tokenInfoLayout.setVisibility(View.GONE);
                submitButton.setText(R.string.add_token_search);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
