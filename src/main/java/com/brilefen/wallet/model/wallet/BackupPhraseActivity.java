/*
 * Shows a wallet's recovery phrase so the user can back it up. The phrase either comes in the
 * intent or, when absent, is loaded from a wallet key through CreateWalletViewModel. Outside
 * export and result flows the user can switch between English, simplified Chinese and traditional
 * Chinese phrase wording, or skip the check and create the HD wallet straight away. Continuing
 * opens BackupPhraseInputActivity, and an OK result from it is passed back up before this screen
 * closes.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.selmedex.qpocket.R;

import java.util.Locale;

import javax.inject.Inject;

import unnamed.FeeCalculator;
import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.PhraseLanguageDialog;
import unnamed.ActivityInjector;

public class BackupPhraseActivity extends BaseActivity {
    public TextView actionView;
    public String walletKey;
    /**
     * Language of the displayed phrase, where 0 is English, 1 is simplified Chinese and 2 is
     * traditional Chinese.
     */
    public int mode = 0;
    /**
     * Overwritten by showPhrase with whatever is displayed, so saveWallet and openPhraseInput use
     * the phrase in the language currently shown.
     */
    public String mnemonic;
    public String password;
    public String passwordHint;

    public boolean exportPhrase;
    public boolean resultBackupPhrase;
    public TextView phraseView;

    /**
     * Translated phrases are cached here after the first conversion so that switching back does
     * not ask the view model again.
     */
    public String simplifiedPhrase;
    public String traditionalPhrase;
    /**
     * Phrase as received from the intent, used as the source for every language conversion.
     */
    public String currentPhrase;

    public View phraseContainer;
    public boolean coldMode;

    @Inject
    public CreateWalletViewModelFactory viewModelFactory;
    public CreateWalletViewModel viewModel;

    @Override
    public int getTitleRes() {
        return R.string.backup_phrase_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_phrase;
    }

    /**
     * Receives a converted phrase from the view model, caches it for the current mode and shows
     * it. In mode 0 the value is ignored.
     */
    private void updatePhraseForMode(String newMnemonic) {
        if (mode == 1) {// 简体中文
            this.simplifiedPhrase = newMnemonic;
            this.showPhrase(simplifiedPhrase);
        } else if (mode == 2) {// 繁体中文
            this.traditionalPhrase = newMnemonic;
            this.showPhrase(traditionalPhrase);
        }
    }

    private void showErrorAndHide() {
        this.setProgressVisible(false);
        ToastUtils.show(this, R.string.create_wallet_failed);
    }

    /**
     * The loading flag drives the phrase panel, so an error hides the phrase.
     */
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
        // 1110 is the request code used by openPhraseInput. A confirmed backup finishes this
        // screen and reports OK to its own caller.
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the phrase out of screenshots and non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        viewModel = new ViewModelProvider(this,viewModelFactory)
                .get(CreateWalletViewModel.class);

        // initData runs inside super.onCreate, so the intent extras are already read at this
        // point. With no phrase but a wallet key, the phrase is loaded from that key and only the
        // message observer is attached.
        if (TextUtils.isEmpty(mnemonic) && !TextUtils.isEmpty(walletKey)) {
            viewModel.getMessage().observe(BackupPhraseActivity.this, this::showPhrase);
            viewModel.importFromKey(walletKey);
        } else {
            // The wallet, error, loading and mnemonic observers are attached only on this path, so
            // creating a wallet or changing the language works only when the phrase came from the
            // intent.
            viewModel.getWallet().observe(this, (qwWallet) -> this.navigateToMain());
            viewModel.getErrorEvent().observe(this, (event) -> this.showErrorAndHide());
            viewModel.getLoadingEvent().observe(this, this::setProgressVisible);
            viewModel.getMnemonic().observe(this, this::updatePhraseForMode);

            this.showPhrase(mnemonic);
            this.currentPhrase = mnemonic;
        }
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

        View input = findViewById(R.id.ll_input_phrase);
        input.setOnClickListener(v -> openPhraseInput());
        phraseView = findViewById(R.id.tv_phrase);
        topBar.setTitle(R.string.backup_phrase_title);
        topBar.setRightText(R.string.backup_skip);
        View action = topBar.getRightTextView();
        action.setOnClickListener(v -> {
            saveWallet();
            AnalyticsTracker.logCreateWallet(getApplicationContext(), FeeCalculator.getCurrent(getApplicationContext()));
        });

        // Export and result flows hide the skip action and never set up the language selector, so
        // actionView stays null there.
        if (exportPhrase || resultBackupPhrase) {
            action.setVisibility(View.GONE);
        } else {
            actionView = findViewById(R.id.tv_hint);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(v -> showModeDialog());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) phraseView.getLayoutParams();
            // The phrase is pushed 30dp down to make room for the language selector shown above
            // it.
            params.topMargin = (int) DensityUtils.dpToPx(30);
            phraseView.setLayoutParams(params);
        }

        phraseContainer = findViewById(R.id.layout_phrase_content);
        ViewCompat.setElevation(phraseContainer, DensityUtils.dpToPx(3));
    }

    /**
     * 根据当前选择的助记词模式刷新显示的助记词
     */
    private void refreshPhraseByMode() {
        // Cached translations are shown at once. Otherwise changeMnemonic is asked to convert the
        // English source, and the answer arrives through the mnemonic observer in
        // updatePhraseForMode.
        switch (mode) {
            case 0: {
                actionView.setText(R.string.phrase_language_english);
                showPhrase(currentPhrase);
                break;
            }
            case 1: {
                actionView.setText(R.string.phrase_language_simplified);
                if (!TextUtils.isEmpty(simplifiedPhrase)) {
                    showPhrase(simplifiedPhrase);
                }else {
                    viewModel.changeMnemonic(currentPhrase, Locale.CHINESE);
                }
                break;
            }
            case 2: {
                actionView.setText(R.string.phrase_language_traditional);
                if (!TextUtils.isEmpty(traditionalPhrase)) {
                    showPhrase(traditionalPhrase);
                } else {
                    viewModel.changeMnemonic(currentPhrase, Locale.TAIWAN);
                }
                break;
            }
        }
    }

    private void showModeDialog() {
        PhraseLanguageDialog dialog = new PhraseLanguageDialog(this);
        dialog.setSelectedMode(mode);
        // Choosing the mode already shown does nothing, which avoids a repeat conversion request.
        dialog.setOnModeSelectedListener(mode -> {
            if (mode == this.mode) {
                return;
            }
            this.mode = mode;
            refreshPhraseByMode();
        });
        dialog.show();
    }

    private void saveWallet() {
        viewModel.createHdWallet(mnemonic, password, passwordHint);
    }

    private void showPhrase(String mnemonic) {
        this.mnemonic = mnemonic;
        String phraseForShow = mnemonic;
        if (!TextUtils.isEmpty(mnemonic)) {
            // Each single space is doubled for readability, so "a b c" is shown as "a  b  c",
            // while the mnemonic field keeps single spaces.
            phraseForShow = mnemonic.replaceAll(" ", "  ");
        }

        phraseView.setText(phraseForShow);
    }

    private void navigateToMain() {
        // A wallet created from a cold-mode flow switches the app to cold mode before the main
        // screen opens.
        if (coldMode) {
            AppPrefs.enableColdMode(this.getApplicationContext());
        }
        Intent intent = new Intent(this, MainActivity.class);
        // These flags reuse an existing MainActivity and clear the activities above it from the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.no_anim, R.anim.disappear);
    }

    private void openPhraseInput() {
        Intent intent = new Intent(this, BackupPhraseInputActivity.class);
        // All intent state is forwarded so the input screen can repeat this screen's flow and
        // create the wallet itself.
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
