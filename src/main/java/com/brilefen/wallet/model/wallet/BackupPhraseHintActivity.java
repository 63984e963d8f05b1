/*
 * Warning screen shown before the recovery phrase. It forwards the wallet details from its intent
 * to BackupPhraseActivity and closes with OK when that screen reports a finished backup. Outside
 * export and result flows a skip action creates the HD wallet from the intent phrase through
 * CreateWalletViewModel, logs the creation and then opens the main screen.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.selmedex.qpocket.R;

import javax.inject.Inject;

import unnamed.FeeCalculator;
import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.ActivityInjector;

public class BackupPhraseHintActivity extends BaseActivity {
    public String walletKey;
    public String mnemonic;
    public String password;
    public String passwordHint;
    public boolean exportPhrase;
    public boolean resultBackupPhrase;

    public View phraseContainer;
    public boolean coldMode;

    @Inject
    public CreateWalletViewModelFactory viewModelFactory;
    public CreateWalletViewModel viewModel;

    @Override
    public int getTitleRes() {
        return R.string.backup_phrase_hint_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_phrase_hint;
    }

    private void showErrorAndHide() {
        this.setProgressVisible(false);
        ToastUtils.show(this, R.string.create_wallet_failed);
    }

    private void setProgressVisible(boolean show) {
        if (show) {
            phraseContainer.setVisibility(View.VISIBLE);
        } else {
            phraseContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result under 1110 comes back from BackupPhraseActivity once the whole backup chain
        // is done, and is passed on to this screen's caller.
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this,viewModelFactory)
                .get(CreateWalletViewModel.class);

        // These observers are attached after super.onCreate, so the extras read in initData are
        // already set.
        viewModel.getWallet().observe(this, (qwWallet) -> this.navigateToMain());
        // The error and loading observers only toggle the phrase panel and show a toast, and the
        // wallet observer leaves the screen.
        viewModel.getErrorEvent().observe(this, (event) -> this.showErrorAndHide());
        viewModel.getLoadingEvent().observe(this, this::setProgressVisible);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        walletKey = getIntent().getStringExtra("wallet_key");
        coldMode = getIntent().getBooleanExtra("key_cold_mode", false);
        mnemonic = getIntent().getStringExtra("key_mnemonic");
        password = getIntent().getStringExtra("key_password");
        passwordHint = getIntent().getStringExtra("key_password_hint");
        exportPhrase = getIntent().getBooleanExtra("is_export_phrase", false);
        resultBackupPhrase = getIntent().getBooleanExtra("is_result_backup_phrase", false);

        topBar.setTitle(R.string.backup_phrase_hint_title);
        topBar.setRightText(R.string.backup_skip);
        View action = topBar.getRightTextView();
        // Skipping creates the wallet from the phrase as received, without any check, and logs the
        // creation together with the current value from FeeCalculator.
        action.setOnClickListener(v -> {
            saveWallet();
            AnalyticsTracker.logCreateWallet(getApplicationContext(), FeeCalculator.getCurrent(getApplicationContext()));
        });
        View input = findViewById(R.id.ll_input_phrase);
        input.setOnClickListener(v -> openBackupPhrase());

        phraseContainer = findViewById(R.id.layout_phrase_content);
        ViewCompat.setElevation(phraseContainer, DensityUtils.dpToPx(3));
        // Export and result flows work with an existing wallet, so skipping to creation is not
        // offered.
        if (exportPhrase || resultBackupPhrase) {
            action.setVisibility(View.GONE);
        }
    }


    private void saveWallet() {
        viewModel.createHdWallet(mnemonic, password, passwordHint);
    }

    private void navigateToMain() {
        if (coldMode) {
            AppPrefs.enableColdMode(this.getApplicationContext());
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Unlike BackupPhraseActivity, this screen finishes itself after opening the main screen.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.disappear);
    }

    /**
     * Request code 1110 matches the check in onActivityResult. If the intent carries no phrase,
     * BackupPhraseActivity loads it from walletKey.
     */
    private void openBackupPhrase() {
        Intent intent = new Intent(this, BackupPhraseActivity.class);
        intent.putExtra("wallet_key", walletKey);
        intent.putExtra("key_mnemonic", mnemonic);
        intent.putExtra("key_password", password);
        intent.putExtra("key_password_hint", passwordHint);
        intent.putExtra("is_export_phrase", exportPhrase);
        intent.putExtra("is_result_backup_phrase", resultBackupPhrase);
        intent.putExtra("key_cold_mode", coldMode);
        startActivityForResult(intent, 1110);
    }
}
