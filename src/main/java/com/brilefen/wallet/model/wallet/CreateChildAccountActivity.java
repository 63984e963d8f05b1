/*
 * Lets the user add a child account to an HD wallet that arrives in the start intent. The typed
 * chain number is checked against the chain count stored in AppPrefs and then passed to
 * ImportWalletViewModel, whose wallet, error and loading events drive the screen. On success the
 * updated wallet goes back to the caller as the activity result; on failure a toast appears and
 * the screen stays open.
 */
package com.brilefen.wallet.model.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModelFactory;
import com.selmedex.qpocket.R;

import javax.inject.Inject;

import unnamed.ActivityInjector;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ToastUtils;

/**
 * Adds a child account to an HD wallet: the next QKC account derived from the wallet's mnemonic
 * whose address lies in the chosen chain.
 */
public class CreateChildAccountActivity extends BaseActivity {

    @Inject
    public ImportWalletViewModelFactory viewModelFactory;
    public ImportWalletViewModel viewModel;
    public QWWallet wallet;
    public EditText chainInput;
    public View progressView;

    /**
     * Opened for a result with request code 1003, so the caller reads the new wallet from the
     * key_wallet extra in onActivityResult.
     */
    public static void start(Activity activity, QWWallet wallet) {
        Intent intent = new Intent(activity, CreateChildAccountActivity.class);
        intent.putExtra("key_wallet", wallet);
        activity.startActivityForResult(intent, 1003);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before the view model is built below, because building it needs
        // viewModelFactory.
        ActivityInjector.inject(this);
        wallet = getIntent().getParcelableExtra("key_wallet");
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ImportWalletViewModel.class);
        viewModel.getWallet().observe(this, this::onAccountCreated);
        viewModel.getErrorEvent().observe(this, e -> onCreateFailed());
        viewModel.getLoadingEvent().observe(this, loading -> progressView.setVisibility(loading ? View.VISIBLE : View.GONE));
    }

    @Override
    public int getTitleRes() {
        return R.string.create_child_account_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_child_account;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (topBar != null) {
            topBar.setTitle(R.string.create_child_account_title);
        }
        chainInput = findViewById(R.id.child_account_chain);
        progressView = findViewById(R.id.progress_view);
        findViewById(R.id.button_confirm).setOnClickListener(v -> confirm());
    }

    /**
     * Derives the wallet's next QKC account whose full shard key falls in the typed chain.
     */
    public final void confirm() {
        String chainText = chainInput.getText().toString().trim();
        int chain;
        try {
            chain = Integer.parseInt(chainText);
        } catch (NumberFormatException e) {
            ToastUtils.show(this, R.string.child_account_chain_invalid);
            return;
        }
        int chainSize = 1;
        // A missing or unparsable stored chain count falls back to 1, which leaves only chain 0
        // allowed.
        try {
            chainSize = Integer.parseInt(AppPrefs.getChainSize(getApplicationContext()));
        } catch (Exception ignored) {
            chainSize = 1;
        }
        // Example: a stored chain size of 8 accepts chains 0 to 7, and a stored size of 0 or less
        // is raised to 1 by Math.max, leaving only chain 0.
        if (chain < 0 || chain >= Math.max(1, chainSize)) {
            ToastUtils.show(this, R.string.child_account_chain_invalid);
            return;
        }
        // Any network id other than 1 is treated as a test net.
        boolean isTestNet = AppConfig.networkId.intValue() != 1;
        viewModel.createChildAccount(wallet, chain, chain, isTestNet);
    }

    public final void onAccountCreated(QWWallet result) {
        // The result reuses the launching intent and replaces its key_wallet extra with the
        // updated wallet.
        Intent intent = getIntent();
        intent.putExtra("key_wallet", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void onCreateFailed() {
        // Hides the progress view itself and shows the same decrypt-error hint for every error
        // event.
        progressView.setVisibility(View.GONE);
        ToastUtils.show(this, R.string.wallet_decrypt_error_hint);
    }
}
