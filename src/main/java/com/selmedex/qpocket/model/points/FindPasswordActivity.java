/*
 * Drives a password-reset screen that works either by email or by phone number, chosen once from
 * the KEY_CURRENT_TYPE intent extra. initData binds the form and attaches watchers that hide the
 * error line and enable submit only when every required field has text. onCreate then pre-fills
 * the calling code from the KEY_COUNTRY extra, or from LoginViewModel.fetchCountryByIp when that
 * extra is empty. Sending a code and submitting both validate locally, check the network, show the
 * progress view and call LoginViewModel, whose LiveData results come back through onSendCodeResult
 * and onResetPasswordResult. A successful code request starts CountdownThread, which posts ticks
 * to CountdownHandler on the main thread to disable and relabel the send button for about sixty
 * seconds.
 */
package com.selmedex.qpocket.model.points;

import android.animation.Animator;
import android.content.Context;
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
import com.google.i18n.phonenumbers.Phonenumber;
import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CountryCodeHelper;
import unnamed.CountryInfo;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ActivityInjector;

/**
 * 重置密码
 */

public class FindPasswordActivity extends BaseActivity {

    /**
     * Intent extra holding the recovery type; only the exact value "email" selects email mode, and
     * any other value or none selects phone mode.
     */
    public static final String KEY_CURRENT_TYPE = "key_current_type";
    /**
     * Intent extra with a region code that onCreate looks up through CountryCodeHelper.getByRegion
     * to pre-fill the calling code.
     */
    public static final String KEY_COUNTRY = "key_country";

    //邮箱找回模式
    private boolean emailMode;

    /**
     * Not assigned anywhere in this class, yet read in onCreate to build the ViewModel, so it must
     * already be set by then; ActivityInjector.inject is the only call made before that point.
     */
    public LoginViewModelFactory viewModelFactory;
    private LoginViewModel viewModel;

    //国家代码
    private EditText countryCodeInput;
    //手机号
    private EditText phoneInput;
    //邮箱账号
    private EditText emailInput;
    //验证码
    private EditText codeInput;
    //新登录密码
    private EditText newPasswordInput;
    //重复新登录密码
    private EditText confirmPasswordInput;
    //密码可见按钮
    private ImageView passwordToggle;
    //提交更改
    private TextView submitButton;
    //发送验证码
    private TextView sendCodeView;
    //错误提示
    private TextView errorView;
    //进度条
    private View progressView;
    //密码是否可见
    private boolean passwordVisible;
    //用户手动修改国家码
    private boolean manualCountryCode;

    /**
     * The current countdown; on every successful code request the previous one is cancelled and
     * then replaced.
     */
    private CountdownThread countdownThread;
    /**
     * Created in onCreate and shared by all countdown threads, so its tick counter carries over
     * between runs until a finish message resets it.
     */
    private CountdownHandler countdownHandler;

    @Override
    public int getTitleRes() {
        return R.string.find_by_phone_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection happens before super.onCreate. The code after super.onCreate reads emailMode
        // and countryCodeInput, which are only set in initData, so it depends on initData having
        // run by then.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        countdownHandler = new CountdownHandler(this);
        String countryCode = getIntent().getStringExtra(KEY_COUNTRY);
        if (!emailMode) {
            CountryCodeHelper countryCodeHelper = CountryCodeHelper.getInstance();
            if (!TextUtils.isEmpty(countryCode)) {
                CountryInfo countryInfo = countryCodeHelper.getByRegion(countryCode);
                if (countryInfo != null) {
                    // The text is set before the watcher is attached, so this pre-fill is not
                    // recorded as a manual edit.
                    countryCodeInput.setText(String.valueOf(countryInfo.getCallingCode()));
                    countryCodeInput.addTextChangedListener(new CountryCodeWatcher(this));
                }
            }
        }
        // Observers registered with this activity as owner receive results on the main thread, and
        // only while the activity is at least started.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);
        viewModel.getResetResult().observe(this, this::onResetPasswordResult);
        viewModel.getVerifyResult().observe(this, this::onSendCodeResult);

        // 未传入国家码时由服务端获取
        if (!emailMode && TextUtils.isEmpty(countryCode)) {
            // The observer is attached before the fetch is triggered, so the reported region is
            // not missed.
            viewModel.getCountry().observe(this, this::fillCountryCode);
            viewModel.fetchCountryByIp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // codeInput is used because it exists in both modes; any exception from the input method
        // manager is caught and only logged.
        hideKeyboard(codeInput);
    }

    private void hideKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String type = getIntent().getStringExtra(KEY_CURRENT_TYPE);
        // Compared with TextUtils.equals, so a missing extra (null) falls back to phone mode.
        emailMode = TextUtils.equals("email", type);

        topBar.setTitle(R.string.find_by_phone_title);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(view -> submitPasswordReset());
        // Starts disabled; updateSubmitState enables it once every required field has text.
        submitButton.setEnabled(false);

        progressView = findViewById(R.id.progress);
        // Gives the progress view 3dp of elevation, converted to pixels, so it draws above views
        // with lower elevation.
        ViewCompat.setElevation(progressView, DensityUtils.dp2px(3.0F));

        // Only the inputs of the active mode are looked up, so emailInput stays null in phone
        // mode, and countryCodeInput and phoneInput stay null in email mode. Every later branch on
        // emailMode relies on this.
        if (emailMode) {
            findViewById(R.id.area_email).setVisibility(View.VISIBLE);
            findViewById(R.id.container_phone).setVisibility(View.GONE);
            emailInput = findViewById(R.id.edit_email);
            emailInput.addTextChangedListener(new FormTextWatcher(this));
        } else {
            countryCodeInput = findViewById(R.id.tv_country_code_num);
            phoneInput = findViewById(R.id.edit_phone);
            phoneInput.addTextChangedListener(new FormTextWatcher(this));
        }

        codeInput = findViewById(R.id.edit_code);
        codeInput.addTextChangedListener(new FormTextWatcher(this));

        sendCodeView = findViewById(R.id.verify_code_btn);
        sendCodeView.setOnClickListener(view -> sendVerificationCode());

        newPasswordInput = findViewById(R.id.edit_password);
        newPasswordInput.addTextChangedListener(new FormTextWatcher(this));

        confirmPasswordInput = findViewById(R.id.edit_confirm_password);
        confirmPasswordInput.addTextChangedListener(new FormTextWatcher(this));

        passwordToggle = findViewById(R.id.image_password_toggle);
        passwordToggle.setOnClickListener(view -> togglePasswordVisibility());

        errorView = findViewById(R.id.error);
    }

    private void hideError() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Checks only that the fields are non-empty; format checks happen on submit. The country code
     * field is not part of this check.
     */
    private void updateSubmitState() {
        if (emailMode) {
            if (TextUtils.isEmpty(emailInput.getText())
                    || TextUtils.isEmpty(codeInput.getText())
                    || TextUtils.isEmpty(newPasswordInput.getText())
                    || TextUtils.isEmpty(confirmPasswordInput.getText())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        } else {
            if (TextUtils.isEmpty(phoneInput.getText())
                    || TextUtils.isEmpty(codeInput.getText())
                    || TextUtils.isEmpty(newPasswordInput.getText())
                    || TextUtils.isEmpty(confirmPasswordInput.getText())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Validates in order: account, password length, password match, then network; the first
     * failure shows its message and stops. In email mode phone stays null and in phone mode email
     * is null, so resetPassword receives exactly one account value.
     */
    private void submitPasswordReset() {
        String phone = null;
        String email;

        if (emailMode) {
            email = emailInput.getText().toString().trim();
            if (!isValidEmail(email)) {
                showError(errorView, getString(R.string.error_invalid_email));
                emailInput.requestFocus();
                return;
            }
        } else {

            // The calling code must map to a known country before the number itself is checked.
            String areaCode = countryCodeInput.getText().toString().trim();
            CountryInfo userLocationCountry = CountryCodeHelper.getInstance().getByCallingCode(areaCode);


            if (userLocationCountry == null) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }

            phone = phoneInput.getText().toString();
            // Builds an international string: area code 44 and phone 2012345678 give
            // "+442012345678". The leading plus makes libphonenumber read the country code from
            // the string itself.
            if (!isValidPhoneNumber("+" + areaCode + phone, areaCode)) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }
            email = null;
        }

        String password = newPasswordInput.getText().toString().trim();
        // Length is measured after trimming, so "  ab  " counts as 2 characters and fails.
        if (password.length() < 4) {
            showError(errorView, getString(R.string.new_password_validate_error));
            return;
        }

        String confirmedPassword = confirmPasswordInput.getText().toString().trim();
        if (!password.equals(confirmedPassword)) {
            showError(errorView, getString(R.string.find_confirm_not_matched));
            return;
        }

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (!isNetworkAvailable) {
            ToastUtils.showToast(this, R.string.network_error);
            return;
        }

        // The code is sent exactly as typed, without trimming, unlike the other fields.
        String code = codeInput.getText().toString();


        // The progress view stays visible until onResetPasswordResult hides it.
        showProgress(true);
        viewModel.resetPassword(phone, email, code, password);
    }

    /**
     * Runs the same account checks as submitPasswordReset, plus explicit empty checks; the
     * password fields and the code field are not required to request a code.
     */
    private void sendVerificationCode() {
        String phone;
        if (emailMode) {
            String email = emailInput.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                showError(errorView, getResources().getString(R.string.error_invalid_email));
                emailInput.requestFocus();
                return;
            }

            if (!isValidEmail(email)) {
                showError(errorView, getResources().getString(R.string.error_invalid_email));
                emailInput.requestFocus();
                return;
            }
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (!isNetworkAvailable) {
                ToastUtils.showToast(this, R.string.network_error);
                return;
            }
            // Persisted cookies are cleared so the code request starts without any stored cookies.
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showProgress(true);
            viewModel.requestForgotEmailCode(email);
        } else {
            String areaCode = countryCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(areaCode)) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(phoneInput.getText())) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }

            CountryInfo countryInfo = CountryCodeHelper.getInstance().getByCallingCode(areaCode);
            if (countryInfo == null) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }

            phone = phoneInput.getText().toString();
            if (!isValidPhoneNumber("+" + areaCode + phone, areaCode)) {
                showError(errorView, getResources().getString(R.string.valid_phone_number));
                phoneInput.requestFocus();
                return;
            }
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (!isNetworkAvailable) {
                ToastUtils.showToast(this, R.string.network_error);
                return;
            }
            new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).clear();
            showProgress(true);
            // Unlike the string used for validation, the request joins the calling code and the
            // number with no plus: "44" and "2012345678" give "442012345678".
            viewModel.requestForgotPhoneCode(areaCode + phone);
        }
    }

    /**
     * Called with the region the server reports. Unknown regions are ignored, and a field already
     * marked as edited through CountryCodeWatcher is left untouched.
     */
    private void fillCountryCode(String isoCode) {
        CountryInfo countryInfo = CountryCodeHelper.getInstance().getByRegion(isoCode);
        if (countryInfo == null) {
            return;
        }
        if (!manualCountryCode) {
            countryCodeInput.setText(String.valueOf(countryInfo.getCallingCode()));
        }
    }

    /**
     * A status of 200 starts a fresh countdown. Any running countdown is cancelled first, so only
     * one thread drives the button at a time. Other statuses show the message mapped by AppConfig.
     */
    private void onSendCodeResult(Integer status) {
        showProgress(false);
        if (status == 200) {
            if (countdownThread != null) {
                countdownThread.cancel();
            }
            countdownThread = new CountdownThread();
            countdownThread.start();
        } else {
            showError(errorView, AppConfig.getErrorMessage(this, status));
        }
    }

    /**
     * Status 200 sets RESULT_OK before finishing. Status 201 finishes and shows the same toast but
     * sets no result. Any other status keeps the screen open and shows the error message mapped by
     * AppConfig.
     */
    private void onResetPasswordResult(Integer status) {
        showProgress(false);
        if (status == 200) {
            setResult(RESULT_OK);
            finish();
            ToastUtils.showToast(this, R.string.load_register);
        } else if (status == 201) {
            finish();
            ToastUtils.showToast(this, R.string.load_register);
        } else {
            showError(errorView, AppConfig.getErrorMessage(getApplicationContext(), status));
        }
    }

    private void togglePasswordVisibility() {
        // passwordVisible holds the state from before this click, so the true branch masks both
        // fields and the else branch reveals them.
        if (passwordVisible) {
            passwordToggle.setImageResource(R.drawable.ic_eye_close);
            newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordToggle.setImageResource(R.drawable.ic_eye_open);
            newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        // 光标定位到文字最后
        if (newPasswordInput.hasFocus() && !TextUtils.isEmpty(newPasswordInput.getText())) {
            // Needed because replacing the transformation method resets the selection; only the
            // focused, non-empty field is adjusted.
            newPasswordInput.setSelection(newPasswordInput.getText().length());
        } else if (confirmPasswordInput.hasFocus() && !TextUtils.isEmpty(confirmPasswordInput.getText())) {
            confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
        }
        // Flipped last so the branches above read the old state.
        passwordVisible = !passwordVisible;
    }

    /**
     * 检查邮箱地址
     */
    private static boolean isValidEmail(String email) {
        // Accepts a local part of word characters, tilde, hyphen or dot, then '@', a domain label,
        // and at least one dot-prefixed label, so a domain without any dot fails. The pattern is
        // compiled again on every call.
        Pattern pattern = Pattern.compile("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+");
        Matcher matcher = pattern.matcher(email.trim());
        return matcher.matches();
    }

    /**
     * 检查手机号码合法性
     */
    private static boolean isValidPhoneNumber(String number, String isoCode) {
        // With a leading plus, the region argument only serves as a fallback. Parse errors are
        // logged and the number is treated as invalid.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = util.parse(number, isoCode);
            return util.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showError(TextView error, String message) {
        error.setVisibility(View.VISIBLE);
        error.setText(message);
        // Pulses the message to 110% over 100ms, then the end listener scales it back over another
        // 100ms. Clearing the listener on the way back keeps the pulse from repeating.
        error.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                error.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs off the main thread and only posts messages; countdownHandler does all the view
     * updates.
     */
    private class CountdownThread extends Thread {
        /**
         * Marked volatile so that a cancel call made on the main thread is seen by the polling
         * loop.
         */
        private volatile boolean  running;

        CountdownThread() {
            running = true;
        }

        void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // An immediate tick, so the button is disabled and relabelled as soon as the countdown
            // starts.
            countdownHandler.sendEmptyMessage(0);
            long tmpTime = startTime;
            // Polls the clock without sleeping. A tick is sent once more than 1000ms have passed
            // since the last one, and the loop ends after more than 60000ms or on cancel.
            while (running) {
                long t = System.currentTimeMillis();
                if (t - tmpTime > 1000) {
                    countdownHandler.sendEmptyMessage(0);
                    tmpTime = t;
                }
                if ((t - startTime) > 60000) {
                    break;
                }
            }
            // Sent both on timeout and on cancel; it restores the button and resets the counter.
            countdownHandler.sendEmptyMessage(1);
        }
    }

    private static class CountdownHandler extends Handler {
        /**
         * A SoftReference lets the activity be collected while messages are still pending; ticks
         * that arrive after that, or while the activity is finishing, are dropped.
         */
        private SoftReference<FindPasswordActivity> activityRef;
        /**
         * Decremented before it is displayed, so the first tick shows 59 and the next 58.
         */
        private int count = 60;

        CountdownHandler(FindPasswordActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    count--;
                    if (activity.sendCodeView.isEnabled()) {
                        activity.sendCodeView.setEnabled(false);
                    }
                    String sendTxt = activity.getResources().getString(R.string.find_send_code2);
                    // The count is passed as a string to fill the format placeholder of
                    // find_send_code2.
                    sendTxt = String.format(sendTxt, "" + count);
                    activity.sendCodeView.setText(sendTxt);
                    break;
                case 1:
                    // Reset here so the next countdown starts again from 60.
                    count = 60;
                    activity.sendCodeView.setEnabled(true);
                    activity.sendCodeView.setText(R.string.resend_verify_code);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by all form fields: onTextChanged hides the error line, and afterTextChanged
     * re-evaluates the submit button.
     */
    public static class FormTextWatcher implements TextWatcher {

        SoftReference<FindPasswordActivity> activityRef;

        FormTextWatcher(FindPasswordActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            FindPasswordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hideError();
        }

        @Override
        public void afterTextChanged(Editable s) {
            FindPasswordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.updateSubmitState();
        }
    }

    /**
     * Attached only to the country code field, and only when the KEY_COUNTRY extra matched a
     * country. It keeps the base onTextChanged, which hides the error.
     */
    public static class CountryCodeWatcher extends FormTextWatcher {

        CountryCodeWatcher(FindPasswordActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            FindPasswordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.updateSubmitState();
            // Set after every edit, so a region reported later by the server no longer overwrites
            // the field in fillCountryCode.
            activity.manualCountryCode = true;
        }
    }
}
