/*
 * Collects and checks a password for a new wallet, then starts the recovery-phrase backup flow. A
 * text watcher rates the password on each change, and the rating drives both the strength tip and
 * the submit gate. Submitting requires a rating other than null or DANGER and a matching
 * confirmation. The password and hint are stored, then a mnemonic is requested from the view
 * model. When the mnemonic LiveData emits, the password, hint and cold-mode flag go with it to
 * BackupPhraseHintActivity, using the same extra keys that BackupPhraseInputActivity reads.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModel;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.brilefen.wallet.view.PasswordLevelView;

import javax.inject.Inject;

import unnamed.NoMenuActionModeCallback;
import unnamed.PasswordLevelChecker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;

public class CreateWalletActivity extends BaseActivity {
    @Inject
    public CreateWalletViewModelFactory viewModelFactory;
    public CreateWalletViewModel viewModel;
    public TextView errorView;
    public EditText passwordInput;
    public EditText confirmInput;
    public EditText hintInput;
    public ImageView toggleView;
    /**
     * Tracks the current masking state; togglePasswordVisibility flips it after updating the
     * fields.
     */
    public boolean isPasswordVisible;
    public View progressView;
    public PasswordLevelView strengthView;
    public String password;
    public String passwordHint;
    public boolean isColdMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(CreateWalletViewModel.class);
        // An error hides progress and shows the failure text inline; a mnemonic emission moves on
        // to the backup hint screen.
        viewModel.getErrorEvent().observe(this, cr -> showCreateError()
        );
        viewModel.getLoadingEvent().observe(this, this::setProgressVisible
        );
        viewModel.getMnemonic().observe(this, this::gotoBackupHint
        );
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isColdMode = getIntent().getBooleanExtra("key_cold_mode", false);
        passwordInput = findViewById(R.id.input_password);
        confirmInput = findViewById(R.id.input_confirm);
        hintInput = findViewById(R.id.input_hint);
        // Only the two password fields lose long-press and paste menus; the hint field keeps them.
        disableLongClick(passwordInput);
        disableLongClick(confirmInput);

        // Password strength view.
        strengthView = findViewById(R.id.password_level);
        strengthView.setOnClickListener(view -> showStrengthTip());
        progressView = findViewById(R.id.progress_view);
        ViewCompat.setElevation(progressView, DensityUtils.dp2px(3.0F));

        findViewById(R.id.button_next).setOnClickListener(view -> submitPassword());
        topBar.setTitle(R.string.create_wallet);
        // Password visibility toggle button.
        toggleView = findViewById(R.id.button_toggle);
        toggleView.setOnClickListener(view -> togglePasswordVisibility());
        // Error message view.
        errorView = findViewById(R.id.text_hint);
        // Only the first password field is rated; the confirm field is checked at submit time.
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
    }

    /**
     * Weak ratings (DANGER, LOW) get a blocking dialog with guidance; MID and STRONG only get a
     * toast; a null level shows nothing.
     */
    public final void showStrengthTip() {
        PasswordLevelView.Level level = strengthView.getLevel();
        if (level == PasswordLevelView.Level.DANGER) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.too_weak_password);
            dialog.setMessage(R.string.create_wallet_password_hint);
            dialog.setConfirmButton(R.string.ok, view -> dialog.dismiss());
            dialog.show();
        } else if (level == PasswordLevelView.Level.LOW) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.weak_password);
            dialog.setMessage(R.string.create_wallet_password_hint);
            dialog.setConfirmButton(R.string.ok, view -> dialog.dismiss());
            dialog.show();
        } else if (level == PasswordLevelView.Level.MID) {
            ToastUtils.show(this, R.string.mid_strength);
        } else if (level == PasswordLevelView.Level.STRONG) {
            ToastUtils.show(this, R.string.strong_password);
        }
    }

    public final void submitPassword() {
        PasswordLevelView.Level level = strengthView.getLevel();
        // A null level means the field is empty, so an empty password is rejected the same way as
        // a too-weak one.
        if (level == null || level == PasswordLevelView.Level.DANGER) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.too_weak_password);
            dialog.setMessage(R.string.create_wallet_password_hint);
            dialog.setConfirmButton(R.string.ok, view -> dialog.dismiss());
            dialog.show();
            return;
        }

        // Both fields are trimmed before comparing, so surrounding spaces are dropped from the
        // stored password: "abc " and "abc" match.
        String passwordText = passwordInput.getText().toString().trim();
        String confirmText = confirmInput.getText().toString().trim();
        if (passwordText.equals(confirmText)) {
            savePasswordAndCreate(passwordText, hintInput.getText().toString().trim());
        } else {
            showErrorMessage(getString(R.string.password_not_matched));
        }
    }

    /**
     * Keeps the password and hint in fields because they are only needed later, when the mnemonic
     * arrives in gotoBackupHint.
     */
    public final void savePasswordAndCreate(String password, String passwordHit) {
        this.password = password;
        this.passwordHint = passwordHit;
        viewModel.generateMnemonic();
    }

    public final void showCreateError() {
        setProgressVisible(false);
        showErrorMessage(getString(R.string.create_wallet_failed));
    }

    public final void gotoBackupHint(String mnemonic) {
        // The password leaves this screen only as an intent extra for the next screen.
        Intent intent = new Intent(this, BackupPhraseHintActivity.class);
        intent.putExtra("key_mnemonic", mnemonic);
        intent.putExtra("key_password", password);
        intent.putExtra("key_password_hint", passwordHint);
        intent.putExtra("key_cold_mode", isColdMode);
        startActivity(intent);
    }

    public final void setProgressVisible(boolean status) {
        if (status) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    public class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the strength view for empty input, which submitPassword treats as too weak.
            if (TextUtils.isEmpty(s)) {
                strengthView.setLevel(null);
            } else {
                // The rating uses the same trimmed text that submitPassword later compares and
                // stores.
                strengthView.setLevel(PasswordLevelChecker.check(s.toString().trim()));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * show error message.
     */
    public final void showErrorMessage(String msg) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(msg);
    }

    /**
     * toggle the visibility of password.
     */
    public final void togglePasswordVisibility() {
        // When the text is visible it is masked again, and when masked it is shown; both password
        // fields always switch together.
        if (isPasswordVisible) {
            toggleView.setImageResource(R.drawable.msg_s_un_visibility);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            toggleView.setImageResource(R.drawable.ic_visibility);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Moves the cursor to the end of each field after the transformation change; empty fields
        // are skipped.
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            passwordInput.setSelection(passwordInput.getText().length());
        }
        if (!TextUtils.isEmpty(confirmInput.getText())) {
            confirmInput.setSelection(confirmInput.getText().length());
        }
        isPasswordVisible = !isPasswordVisible;
    }

    /**
     * Turns off long-press selection and, from API 23 where the setter exists, replaces the
     * insertion-handle action mode callback.
     */
    public final void disableLongClick(EditText view) {
        view.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setCustomInsertionActionModeCallback(new NoMenuActionModeCallback());
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.create_wallet;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_wallet;
    }
}
