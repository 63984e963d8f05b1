/*
 * Drives a three-tab screen for phone login, email login and registration, and returns RESULT_OK
 * to its caller once any of these succeeds. initData binds the views and wires the clicks;
 * onCreate attaches the country-code watchers and subscribes to four LoginViewModel results, and
 * each result handler hides the loading view and then either finishes or shows an error on the
 * active tab. Which tab is selected, and whether the phone row of the registration form is
 * visible, decide which fields submit, updateSubmitEnabled and hideActiveError read. A successful
 * verification-code request starts a worker thread that posts ticks to a main-thread handler,
 * which counts the send button down and then re-enables it.
 */
package com.selmedex.qpocket.model.points;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CountryCodeHelper;
import unnamed.CountryInfo;
import unnamed.DeviceRegionHelper;
import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;

/**
 * The view fields are looked up in initData and stay null until it has run. They are public so
 * that the static nested watcher and handler classes can read them directly.
 */
public class LoginActivity extends BaseActivity {

    public TextView phoneErrorText;
    public TextView emailErrorText;
    public TextView registerErrorText;

    public ImageView phonePasswordToggle;
    public ImageView emailPasswordToggle;
    public ImageView registerPasswordToggle;

    /**
     * Each flag records whether its password field is currently shown in plain text. All start
     * false, so the first toggle switches to plain text, and each toggle method flips its flag
     * after changing the field.
     */
    public boolean phonePasswordVisible;
    public boolean emailPasswordVisible;
    public boolean registerPasswordVisible;

    public TextView submitButton;
    public View phoneTab;
    public View phoneIndicator;
    public View phoneContent;
    public View emailTab;
    public View emailIndicator;
    public View emailContent;
    public View registerTab;
    public View registerIndicator;
    public View registerContent;
    public View loadingView;

    public TextView phoneCountryCodeText;
    public EditText phoneInput;
    public EditText phonePasswordInput;
    public EditText emailInput;
    public EditText emailPasswordInput;

    public EditText registerCountryCodeInput;
    public EditText registerPhoneInput;
    public EditText registerEmailInput;
    public TextView registerModeSwitchText;
    public View registerPhoneContainer;
    public ImageView modeIcon;
    public EditText registerPasswordInput;
    public EditText registerConfirmPasswordInput;
    public EditText verifyCodeInput;
    public TextView sendCodeButton;
    public EditText inviteCodeInput;

    /**
     * Must be non-null by the time onCreate builds the ViewModelProvider; it is not assigned in
     * this class.
     */
    public LoginViewModelFactory viewModelFactory;
    public LoginViewModel viewModel;

    /**
     * PhoneWatcher sets this on any change to the login country-code field, including the first
     * programmatic fill in onCountryCodeChanged. From then on, later country results no longer
     * overwrite that field.
     */
    public boolean phoneCodeEdited;

    /**
     * Holds the region code last accepted in onCountryCodeChanged. It is passed to phone password
     * recovery and, upper-cased, used as the region of an email registration; an empty string is
     * used while it is still null.
     */
    public String countryCode;

    /**
     * The handler is created in onCreate on the main thread, so its messages run there. The thread
     * is replaced on every successful code request and cancelled in onDestroy.
     */
    public CountdownHandler countdownHandler;
    public CountdownThread countdownThread;

    /**
     * Updates the send-code button. Message 0 is a tick: it disables the button and shows the
     * decremented seconds in the send_again_hint format. Message 1 ends the countdown and restores
     * 60, the enabled button and its label. The activity is held through a SoftReference, and a
     * message is dropped once the activity is gone or finishing.
     */
    public static class CountdownHandler extends Handler {
        public SoftReference<LoginActivity> activityRef;
        /**
         * Shared across countdowns: one run posts about sixty ticks, taking it from 60 toward 0,
         * before message 1 sets it back to 60.
         */
        public int countdownSeconds = 60;

        public CountdownHandler(LoginActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case 0:
                    if (activity.sendCodeButton.isEnabled()) {
                        activity.sendCodeButton.setEnabled(false);
                    }
                    // The decrement comes before formatting, so the first tick of a run shows 59
                    // rather than 60.
                    countdownSeconds--;
                    String text = String.format(activity.getResources().getString(R.string.send_again_hint), "" + countdownSeconds);
                    activity.sendCodeButton.setText(text);
                    break;
                case 1:
                    countdownSeconds = 60;
                    activity.sendCodeButton.setEnabled(true);
                    activity.sendCodeButton.setText(R.string.get_verification_code);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EmailWatcher sets this whenever the registration country-code field changes, including the
     * first programmatic fill. After that, onCountryCodeChanged leaves the field alone.
     */
    public boolean registerCodeEdited;

    /**
     * Launches this screen for a result with request code 2013. The screen returns RESULT_OK after
     * a successful login or registration, or after a recovery screen it launched with the same
     * code returns RESULT_OK.
     */
    public static void start2(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 2013);
    }

    /**
     * Enables the submit button only when every required field of the visible form is non-empty;
     * emptiness is the only test here, and format checks happen in submit. Phone login needs
     * country code, number and password, and email login needs address and password. Registration
     * needs the country code and number in phone mode or the email otherwise, plus both passwords
     * and the verification code; the invite code is optional.
     */
    public final void updateSubmitEnabled() {
        if (phoneTab.isSelected()) {
            if (!TextUtils.isEmpty(phoneCountryCodeText.getText()) && !TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(phonePasswordInput.getText())) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else if (emailTab.isSelected()) {
            if (!TextUtils.isEmpty(emailPasswordInput.getText()) && !TextUtils.isEmpty(emailInput.getText())) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            if (isRegisterPhoneMode()) {
                if (!TextUtils.isEmpty(registerCountryCodeInput.getText()) && !TextUtils.isEmpty(registerPhoneInput.getText()) && !TextUtils.isEmpty(registerPasswordInput.getText())
                        && !TextUtils.isEmpty(registerConfirmPasswordInput.getText()) && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                if (!TextUtils.isEmpty(registerEmailInput.getText()) && !TextUtils.isEmpty(registerPasswordInput.getText())
                        && !TextUtils.isEmpty(registerConfirmPasswordInput.getText()) && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        }
    }

    // 忘记邮箱密码
    public final void openEmailPasswordRecovery() {
        // Opens recovery in email mode through the key_current_type extra. Request code 2013 lets
        // onActivityResult close this screen with RESULT_OK when recovery succeeds.
        Intent intent = new Intent(this, FindPasswordActivity.class);
        intent.putExtra("key_current_type", "email");
        startActivityForResult(intent, 2013);
    }

    // 忘记手机密码
    public final void openPhonePasswordRecovery() {
        // Passes the region code from the country result; it is still null if no result has
        // arrived yet.
        Intent intent = new Intent(this, FindPasswordActivity.class);
        intent.putExtra("key_country", countryCode);
        startActivityForResult(intent, 2013);
    }

    public static boolean isValidEmail(String emailText) {
        Pattern pattern = Pattern.compile("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+");
        Matcher matcher = pattern.matcher(emailText.trim());
        return matcher.matches();
    }

    /**
     * Returns false instead of throwing when libphonenumber cannot parse the text. Callers pass a
     * string that starts with a plus, so the country is read from the number itself: +447911123456
     * parses as calling code 44 with national number 7911123456 before the validity check.
     */
    public static boolean isValidPhoneNumber(String phone, String regionCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, regionCode);
            return phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception from the input method service is printed and swallowed, so onDestroy always
     * goes on to its remaining cleanup.
     */
    public final void hideKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The visibility of the phone row is the only record of the registration mode.
     * switchRegisterMode flips it, and updateSubmitEnabled, submit and sendVerificationCode all
     * read it here.
     */
    public final boolean isRegisterPhoneMode() {
        return registerPhoneContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Validates the active form and, when every check passes, shows the loading view and hands the
     * data to the view model; the outcome comes back through onLoginResult or onRegisterResult.
     * Each failed check returns early without showing the loading view, with either an inline
     * error and focus on the field or, when the network is down, a toast.
     */
    public final void submit() {
        if (phoneTab.isSelected()) {
            String code = phoneCountryCodeText.getText().toString().trim();
            // The typed calling code must match a known country before the number itself is
            // checked.
            CountryInfo countryInfo = CountryCodeHelper.getInstance().getByCallingCode(code);
            if (countryInfo == null) {
                showError(phoneErrorText, getResources().getString(R.string.phone_error));
                phoneInput.requestFocus();
                return;
            }
            String phone = phoneInput.getText().toString();
            // Checked in international form: code 44 and number 7911123456 become +447911123456.
            if (!isValidPhoneNumber("+" + code + phone, code)) {
                showError(phoneErrorText, getResources().getString(R.string.phone_error));
                phoneInput.requestFocus();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }
            // Empties the cookies saved in shared preferences before a new login.
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showLoading(true);
            // The view model gets both the bare number and the code-prefixed form without a plus,
            // for example 7911123456 and 447911123456. The password is trimmed, so leading or
            // trailing spaces are never part of it.
            String fullPhone = code + phone;
            String password = phonePasswordInput.getText().toString().trim();
            viewModel.login(phone, fullPhone, password);
        } else if (emailTab.isSelected()) {
            String email = emailInput.getText().toString();
            if (!isValidEmail(email)) {
                showError(emailErrorText, getResources().getString(R.string.email_error));
                emailInput.requestFocus();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showLoading(true);
            String password = emailPasswordInput.getText().toString().trim();
            viewModel.loginByEmail(email, password);
        } else {
            // 自动注册
            if (AppPrefs.getRegisterCount(getApplicationContext()) >= 3) {
                // Registration is refused once the stored count reaches three; onRegisterResult
                // raises that count after each success. The dialog offers only a dismiss button.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(R.string.hint_max_register_tip);
                confirmDialog.setPositiveButton(R.string.ok, v -> confirmDialog.dismiss());
                confirmDialog.show();
                return;
            }
            // 注册
            String email = null;
            // Exactly one of phone and email is filled below, depending on the mode; the other is
            // still null when signUp is called.
            String phone = null;
            String regionCode = "";
            if (isRegisterPhoneMode()) {
                String code = registerCountryCodeInput.getText().toString().trim();
                CountryInfo countryInfo = CountryCodeHelper.getInstance().getByCallingCode(code);
                if (countryInfo == null) {
                    showError(registerErrorText, getResources().getString(R.string.phone_error));
                    registerPhoneInput.requestFocus();
                    return;
                }
                phone = registerPhoneInput.getText().toString();
                if (!isValidPhoneNumber("+" + code + phone, code)) {
                    showError(registerErrorText, getResources().getString(R.string.phone_error));
                    registerPhoneInput.requestFocus();
                    return;
                }
                // In phone mode, the region sent with the sign-up comes from the country matched
                // to the typed calling code.
                regionCode = countryInfo.getRegionCode().toUpperCase();
            } else {
                email = registerEmailInput.getText().toString().trim();
                if (!isValidEmail(email)) {
                    showError(registerErrorText, getString(R.string.email_error));
                    registerEmailInput.requestFocus();
                    return;
                }
                // In email mode, the region falls back to the one from the country result, or to
                // an empty string when none has arrived.
                regionCode = TextUtils.isEmpty(this.countryCode) ? "" : this.countryCode.toUpperCase();
            }
            // The trimmed password must be at least four characters long and equal the trimmed
            // confirmation. So abcd, and abcd followed by a space, count as equal.
            String password = registerPasswordInput.getText().toString().trim();
            // 密码校验
            if (password.length() < 4) {
                showError(registerErrorText, getString(R.string.password_error));
                return;
            }
            String rePassword = registerConfirmPasswordInput.getText().toString().trim();
            if (!password.equals(rePassword)) {
                showError(registerErrorText, getString(R.string.confirm_password_error));
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }
            // The registration country-code text is sent even in email mode, where the phone row
            // is hidden but the field keeps its last value.
            String code = registerCountryCodeInput.getText().toString().trim();
            String captcha = verifyCodeInput.getText().toString().trim();
            // The invite code is optional and sent untrimmed; it stays an empty string when the
            // field is blank.
            String invitedCode = "";
            if (!TextUtils.isEmpty(inviteCodeInput.getText())) {
                invitedCode = inviteCodeInput.getText().toString();
            }
            showLoading(true);
            viewModel.signUp(code, phone, email, password, captcha, invitedCode, regionCode);
        }
    }

    /**
     * Attached in onCreate to the login country-code field. Besides the shared enable check, it
     * marks that field as edited so onCountryCodeChanged stops filling it.
     */
    public static class PhoneWatcher extends ActivityTextWatcher {
        public PhoneWatcher(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            onInputChanged(activity);
            activity.phoneCodeEdited = true;
        }
    }

    /**
     * phonePasswordVisible holds the state before the call: true switches to the masked
     * transformation and the closed-eye icon, false to plain text and the open-eye icon. After the
     * transformation is swapped, the caret is moved to the end, but only when the field has focus
     * and text.
     */
    public final void togglePhonePasswordVisibility() {
        if (phonePasswordVisible) {
            phonePasswordToggle.setImageResource(R.drawable.eye_close);
            phonePasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            phonePasswordToggle.setImageResource(R.drawable.eye_open);
            phonePasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if (phonePasswordInput.hasFocus() && !TextUtils.isEmpty(phonePasswordInput.getText())) {
            phonePasswordInput.setSelection(phonePasswordInput.getText().length());
        }
        phonePasswordVisible = !phonePasswordVisible;
    }

    /**
     * Attached in onCreate to the registration country-code field. It marks registerCodeEdited so
     * onCountryCodeChanged stops filling that field.
     */
    public static class EmailWatcher extends ActivityTextWatcher {
        public EmailWatcher(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            onInputChanged(activity);
            activity.registerCodeEdited = true;
        }
    }

    /**
     * Uses the same scheme as togglePhonePasswordVisibility, applied to the email login password.
     */
    public final void toggleEmailPasswordVisibility() {
        if (emailPasswordVisible) {
            emailPasswordToggle.setImageResource(R.drawable.eye_close);
            emailPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            emailPasswordToggle.setImageResource(R.drawable.eye_open);
            emailPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        if (emailPasswordInput.hasFocus() && !TextUtils.isEmpty(emailPasswordInput.getText())) {
            emailPasswordInput.setSelection(emailPasswordInput.getText().length());
        }
        emailPasswordVisible = !emailPasswordVisible;
    }

    // 获取验证码
    public final void sendVerificationCode() {
        // Runs the same phone or email checks as registration, plus explicit empty-field checks,
        // then clears the saved cookies, shows the loading view and asks the view model for a
        // code; onSendCodeResult handles the answer. The phone is sent as code and number without
        // a plus, for example 447911123456.
        if (isRegisterPhoneMode()) {
            String code = registerCountryCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showError(registerErrorText, getResources().getString(R.string.phone_error));
                return;
            }
            String phone = registerPhoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showError(registerErrorText, getResources().getString(R.string.phone_error));
                return;
            }
            CountryInfo countryInfo = CountryCodeHelper.getInstance().getByCallingCode(code);
            if (countryInfo == null) {
                showError(registerErrorText, getResources().getString(R.string.phone_error));
                registerPhoneInput.requestFocus();
                return;
            }
            if (!isValidPhoneNumber("+" + code + phone, code)) {
                showError(registerErrorText, getResources().getString(R.string.phone_error));
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showLoading(true);
            viewModel.requestSignupPhoneCode(code + phone);

        } else {
            String email = registerEmailInput.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                showError(registerErrorText, getResources().getString(R.string.email_error));
                return;
            }
            if (!isValidEmail(email)) {
                showError(registerErrorText, getResources().getString(R.string.email_error));
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.show(this, R.string.no_network);
                return;
            }
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showLoading(true);
            viewModel.requestSignupEmailCode(email);
        }
    }

    /**
     * A non-static inner class, so it reaches this activity's handler through LoginActivity.this.
     * running is volatile because cancel is called from the main thread while run polls the flag
     * on the worker thread.
     */
    public class CountdownThread extends Thread {
        public volatile boolean running = true;

        public void cancel() {
            this.running = false;
        }

        /**
         * Posts one tick at once, then another each time more than 1000 ms has passed since the
         * last one, and stops after 60000 ms or on cancel. Ticks land at about 1001, 2002 ms and
         * so on, so there are roughly 60 in all. Message 1 is posted after the loop on both paths,
         * so a cancelled run also resets the button.
         */
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long delta = start;
            getCountdownHandler(LoginActivity.this).sendEmptyMessage(0);
            while (running) {
                long now = System.currentTimeMillis();
                if (now - delta > 1000) {
                    getCountdownHandler(LoginActivity.this).sendEmptyMessage(0);
                    delta = now;
                }
                if (now - start > 60000) {
                    break;
                }
            }
            getCountdownHandler(LoginActivity.this).sendEmptyMessage(1);
        }
    }

    /**
     * Base watcher for the form fields: any text change hides the active tab's error, and each
     * finished change re-runs the submit-enable check. The SoftReference keeps the watcher from
     * holding the activity strongly, and every callback is skipped once the activity is gone or
     * finishing.
     */
    public static class ActivityTextWatcher implements TextWatcher {
        public SoftReference<LoginActivity> activityRef;

        public ActivityTextWatcher(LoginActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            onInputChanged(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            clearErrorOnTextChange(activity);
        }
    }

    /**
     * Receives a region code from the view model's country result. An unknown region is ignored
     * entirely and leaves countryCode untouched; otherwise both country-code fields get that
     * region's calling code unless they were already edited. Because setText fires the watchers,
     * the first fill itself sets both edited flags, so a later result updates countryCode but no
     * longer changes the fields.
     */
    public final void onCountryCodeChanged(String countryCode) {
        CountryInfo country = CountryCodeHelper.getInstance().getByRegion(countryCode);
        if (country == null) return;
        this.countryCode = countryCode;
        if (!phoneCodeEdited) {
            phoneCountryCodeText.setText(String.valueOf(country.getCallingCode()));
        }
        if (!registerCodeEdited) {
            registerCountryCodeInput.setText(String.valueOf(country.getCallingCode()));
        }
    }

    // 注册结果
    public final void onRegisterResult(int code) {
        // For any code other than 200, AppConfig turns the code into a message shown under the
        // registration form. On success, the register count that submit checks is raised before
        // the screen finishes with RESULT_OK. Tracking uses the application context rather than
        // the finishing activity.
        showLoading(false);
        if (code == 200) {
            AppPrefs.increaseRegisterCount(getApplicationContext());
            setResult(RESULT_OK);
            finish();
            AnalyticsTracker.trackRegister(getApplicationContext());
        } else {
            showError(registerErrorText, AppConfig.getErrorMessage(getApplicationContext(), code));
        }
    }

    // 登录结果

    public final void onLoginResult(int code) {
        // An error goes to the email form's error text when the email tab is selected, and to the
        // phone form's otherwise.
        showLoading(false);
        if (code == 200) {
            setResult(RESULT_OK);
            finish();
            AnalyticsTracker.trackLogin(getApplicationContext());
        } else {
            if (emailTab.isSelected()) {
                showError(emailErrorText, AppConfig.getErrorMessage(getApplicationContext(), code));
            } else {
                showError(phoneErrorText, AppConfig.getErrorMessage(getApplicationContext(), code));
            }
        }
    }

    /**
     * Toggles both registration password fields together, so the password and its confirmation
     * always share one visibility. The caret moves to the end of whichever of the two has focus.
     */
    public final void toggleRegisterPasswordVisibility() {
        if (registerPasswordVisible) {
            registerPasswordToggle.setImageResource(R.drawable.eye_close);
            registerPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            registerConfirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            registerPasswordToggle.setImageResource(R.drawable.eye_open);
            registerPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            registerConfirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if (registerPasswordInput.hasFocus() && !TextUtils.isEmpty(registerPasswordInput.getText())) {
            registerPasswordInput.setSelection(registerPasswordInput.getText().length());
        } else if (registerConfirmPasswordInput.hasFocus() && !TextUtils.isEmpty(registerConfirmPasswordInput.getText())) {
            registerConfirmPasswordInput.setSelection(registerConfirmPasswordInput.getText().length());
        }
        registerPasswordVisible = !registerPasswordVisible;
    }

    /**
     * Swaps between phone and email registration by showing one input and hiding the other. The
     * visibility set here is what isRegisterPhoneMode reads.
     */
    public final void switchRegisterMode() {
        if (isRegisterPhoneMode()) {
            registerModeSwitchText.setText(R.string.register_phone_hint);
            registerPhoneContainer.setVisibility(View.GONE);
            registerEmailInput.setVisibility(View.VISIBLE);
            modeIcon.setImageResource(R.drawable.register_phone_icon);
        } else {
            registerModeSwitchText.setText(R.string.register_email_hint);
            registerPhoneContainer.setVisibility(View.VISIBLE);
            registerEmailInput.setVisibility(View.GONE);
            modeIcon.setImageResource(R.drawable.register_email_icon);
        }
    }

    // 获取验证码返回
    public final void onSendCodeResult(int code) {
        // On success, any running countdown is cancelled before a new one starts. The cancelled
        // thread still posts its own message 1, which resets the counter.
        showLoading(false);
        if (code == 200) {
            if (countdownThread != null) {
                countdownThread.cancel();
            }
            countdownThread = new CountdownThread();
            countdownThread.start();
        } else {
            showError(registerErrorText, AppConfig.getErrorMessage(getApplicationContext(), code));
        }
    }

    /**
     * Each show method selects one tab and shows its indicator and form. It hides the other forms
     * with GONE but their indicators with INVISIBLE, then relabels and recomputes the submit
     * button, because one button serves every tab.
     */
    public final void showPhoneTab() {
        phoneTab.setSelected(true);
        phoneIndicator.setVisibility(View.VISIBLE);
        phoneContent.setVisibility(View.VISIBLE);
        emailTab.setSelected(false);
        emailIndicator.setVisibility(View.INVISIBLE);
        emailContent.setVisibility(View.GONE);
        registerTab.setSelected(false);
        registerIndicator.setVisibility(View.INVISIBLE);
        registerContent.setVisibility(View.GONE);
        submitButton.setText(R.string.login_button_text);
        updateSubmitEnabled();
    }

    public final void showEmailTab() {
        phoneTab.setSelected(false);
        phoneIndicator.setVisibility(View.INVISIBLE);
        phoneContent.setVisibility(View.GONE);
        emailTab.setSelected(true);
        emailIndicator.setVisibility(View.VISIBLE);
        emailContent.setVisibility(View.VISIBLE);
        registerTab.setSelected(false);
        registerIndicator.setVisibility(View.INVISIBLE);
        registerContent.setVisibility(View.GONE);
        submitButton.setText(R.string.login_button_text);
        updateSubmitEnabled();
    }

    public final void showRegisterTab() {
        phoneTab.setSelected(false);
        phoneIndicator.setVisibility(View.INVISIBLE);
        phoneContent.setVisibility(View.GONE);
        emailTab.setSelected(false);
        emailIndicator.setVisibility(View.INVISIBLE);
        emailContent.setVisibility(View.GONE);
        registerTab.setSelected(true);
        registerIndicator.setVisibility(View.VISIBLE);
        registerContent.setVisibility(View.VISIBLE);
        // The register tab has its own button label; the two login tabs share one.
        submitButton.setText(R.string.auto_register_button_text);
        updateSubmitEnabled();
    }

    /**
     * Shows the message, then pulses the view up to 110 percent over 100 ms and back over 100 ms.
     * The listener is cleared when the shrink starts, because a ViewPropertyAnimator keeps its
     * listener for later animations and the shrink's end would otherwise start another grow.
     */
    public final void showError(final TextView textView, String errorText) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(errorText);
        textView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textView.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener
                                (null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    public final void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2013 covers both password recovery screens; when one returns RESULT_OK,
        // this screen also finishes with RESULT_OK.
        if (requestCode == 2013 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Lets the worker thread reach the handler created in onCreate; the worker thread reads it on
     * every tick.
     */
    public static CountdownHandler getCountdownHandler(LoginActivity activity) {
        return activity.countdownHandler;
    }

    public static void onInputChanged(LoginActivity activity) {
        activity.updateSubmitEnabled();
    }

    public static void clearErrorOnTextChange(LoginActivity activity) {
        activity.hideActiveError();
    }

    /**
     * ActivityInjector.inject is called before super.onCreate, and viewModelFactory must be set by
     * the time the provider is built below. The watchers added here need the country-code views
     * already bound, which in this class happens in initData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        countdownHandler = new CountdownHandler(this);
        phoneCountryCodeText.addTextChangedListener(new PhoneWatcher(this));
        registerCountryCodeInput.addTextChangedListener(new EmailWatcher(this));
        viewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);
        // Four observers route view-model results to the handlers above, each tied to this
        // activity's lifecycle.
        viewModel.getCountry().observe(this, this::onCountryCodeChanged);
        viewModel.getVerifyResult().observe(this, this::onSendCodeResult);
        viewModel.getSignResult().observe(this, this::onRegisterResult);
        viewModel.getLoginResult().observe(this, this::onLoginResult);
        // Starts the country lookup whose answer reaches onCountryCodeChanged.
        viewModel.fetchCountryByIp();
        // The value returned by getSavedPhone pre-fills the phone login field.
        String countryCode = DeviceRegionHelper.getSavedPhone(getApplicationContext());
        phoneInput.setText(countryCode);
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden and the countdown stopped before super.onDestroy. Pending tick
        // and reset messages are then removed from the handler's queue.
        hideKeyboard(phoneInput);
        if (countdownThread != null) {
            countdownThread.cancel();
        }
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Looks up every view, attaches an ActivityTextWatcher to most text fields and wires the
        // tab, toggle, recovery and send-code clicks. The two country-code fields get their
        // watchers in onCreate instead.
        topBar.setTitle(R.string.login);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> LoginActivity.this.submit());
        // Starts disabled; showPhoneTab at the end recomputes the state from the fields.
        submitButton.setEnabled(false);
        // 手机
        phoneTab = findViewById(R.id.phone);
        phoneIndicator = findViewById(R.id.phone_indicator);
        phoneContent = findViewById(R.id.phone_content);
        // The clickable tab containers are separate views from phoneTab, emailTab and registerTab,
        // whose selected state is what the rest of the class reads.
        findViewById(R.id.phone_tab).setOnClickListener(v -> {
            showPhoneTab();
        });
        emailTab = findViewById(R.id.email);
        emailIndicator = findViewById(R.id.email_indicator);
        emailContent = findViewById(R.id.email_content);
        findViewById(R.id.email_tab).setOnClickListener(v -> {
            showEmailTab();
        });
        registerTab = findViewById(R.id.register);
        registerIndicator = findViewById(R.id.register_indicator);
        registerContent = findViewById(R.id.register_content);
        findViewById(R.id.register_tab).setOnClickListener(v -> {
            showRegisterTab();
        });
        loadingView = findViewById(R.id.loading);
        // Gives the loading view 3 dp of elevation, converted to pixels, so it can draw above
        // views with less elevation.
        ViewCompat.setElevation(loadingView, DensityUtils.dp2px(3.0F));

        // 手机
        phoneCountryCodeText = findViewById(R.id.country_code);
        phoneInput = findViewById(R.id.phone_input);
        phoneInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        phonePasswordInput = findViewById(R.id.phone_password_input);
        phonePasswordInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        phoneErrorText = findViewById(R.id.phone_error_text);
        findViewById(R.id.phone_find_password).setOnClickListener(v -> {
            openPhonePasswordRecovery();
        });
        phonePasswordToggle = findViewById(R.id.phone_password_toggle);
        phonePasswordToggle.setOnClickListener(v -> {
            togglePhonePasswordVisibility();
        });

        // 邮箱
        emailInput = findViewById(R.id.email_input);
        emailInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        emailPasswordInput = findViewById(R.id.email_password_input);
        emailPasswordInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        emailPasswordToggle = findViewById(R.id.email_password_toggle);
        emailPasswordToggle.setOnClickListener(v -> {
            toggleEmailPasswordVisibility();
        });
        emailErrorText = findViewById(R.id.email_error_text);
        findViewById(R.id.email_find_password).setOnClickListener(v -> {
            openEmailPasswordRecovery();
        });

        // 自动注册
        registerPhoneContainer = findViewById(R.id.register_phone_layout);
        modeIcon = findViewById(R.id.phone_icon);
        registerCountryCodeInput = findViewById(R.id.register_phone_country_code);
        registerPhoneInput = findViewById(R.id.register_phone_code);
        registerPhoneInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        registerEmailInput = findViewById(R.id.register_email_code);
        registerEmailInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        registerModeSwitchText = findViewById(R.id.register_mode_switch);
        registerModeSwitchText.setOnClickListener(v -> {
            switchRegisterMode();
        });
        registerPasswordInput = findViewById(R.id.register_password);
        registerPasswordInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        registerConfirmPasswordInput = findViewById(R.id.register_password_confirm);
        registerConfirmPasswordInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        registerPasswordToggle = findViewById(R.id.register_password_toggle);
        registerPasswordToggle.setOnClickListener(v -> {
            toggleRegisterPasswordVisibility();
        });
        verifyCodeInput = findViewById(R.id.register_verify_code);
        verifyCodeInput.addTextChangedListener(new LoginActivity.ActivityTextWatcher(this));
        sendCodeButton = findViewById(R.id.register_send_code);
        sendCodeButton.setOnClickListener((View v) -> {
            sendVerificationCode();
        });
        registerErrorText = findViewById(R.id.register_error_text);
        inviteCodeInput = findViewById(R.id.invite_code);

        // Makes the phone form the one shown first and sets the initial selection that every tab
        // check reads.
        showPhoneTab();
    }

    /**
     * Hides only the selected tab's error text, with registration as the fallback when neither
     * login tab is selected. The watchers call it on every text change.
     */
    public final void hideActiveError() {
        if (phoneTab.isSelected()) {
            phoneErrorText.setVisibility(View.GONE);
        } else if (emailTab.isSelected()) {
            emailErrorText.setVisibility(View.GONE);
        }
        else {
            registerErrorText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.login;
    }
}
