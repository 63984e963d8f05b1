/*
 * View model and static helpers for a points account: signing up, logging in, resetting the
 * password, daily tasks, account and history queries, wallet address tracking, market prices and a
 * points claim based on local wallet balances. Each instance action wraps a blocking OkHttp call
 * in Single.fromCallable, runs it on a new thread, and delivers the outcome on the main thread
 * through one of the LiveData or SingleLiveEvent fields. Before it starts, it disposes any earlier
 * run registered under the same key. Calls to the points server go through createHttpClient, whose
 * cookie jar is persisted in shared preferences, so cookies set by one request are sent by later
 * ones and survive restarts. saveUserAccount copies the first persistent cookie into the stored
 * UserSession. claimBalance chains the balance builders with fetchMarketCoins: prices are written
 * to AppPrefs first and then read back to value each token.
 */
package com.selmedex.qpocket.model.points.viewmodel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SingleLiveEvent;
import com.brilefen.wallet.model.market.bean.Coin;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.brilefen.wallet.rx.UserChangeEvent;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.conscrypt.OpenSSLProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HashUtils;
import unnamed.AddressFormatter;
import unnamed.UserSession;
import unnamed.PriceInfo;
import org.greenrobot.eventbus.EventBus;
import unnamed.AccountLoader;
import unnamed.AppPrefs;
import unnamed.BalanceRepository;
import unnamed.HexUtils;
import unnamed.ChannelUtils;
import unnamed.ClaimResult;
import unnamed.AppConfig;
import unnamed.HttpClientProvider;
import unnamed.DeviceCodeGenerator;
import unnamed.TokenDao;
import unnamed.NetworkUtils;
import unnamed.WalletRepository2;

public class LoginViewModel extends BaseAndroidViewModel {

    /**
     * Holds the raw response text of fetchCountryByIp, or an empty string when that request fails.
     * Because this is a plain MutableLiveData, the last value stays available to observers that
     * attach later.
     */
    public MutableLiveData<String> countryData = new MutableLiveData<>();
    /**
     * Carries the server code from the four verify-code requests. A value of -1 means the request
     * itself failed locally, and a few server codes are remapped before posting.
     */
    public SingleLiveEvent<Integer> verifyCodeResult = new SingleLiveEvent<>();
    /**
     * Receives the code returned by signUp: the server code, 20402 when the verify code was
     * rejected, or -1 on a local failure.
     */
    public SingleLiveEvent<Integer> signResult = new SingleLiveEvent<>();
    /**
     * Shared by login and loginByEmail, so an observer sees whichever of the two last finished.
     */
    public SingleLiveEvent<Integer> loginResult = new SingleLiveEvent<>();
    public SingleLiveEvent<Integer> resetResult = new SingleLiveEvent<>();
    /**
     * True only when logout got code 200 or 201. False covers both a failed request and any other
     * server code.
     */
    public SingleLiveEvent<Boolean> logoutResult = new SingleLiveEvent<>();
    /**
     * Shared by fetchUserAccount, fetchInviteHistory and fetchTaskHistory. Each posts its raw JSON
     * text or an empty string, so an observer must know which call it started last.
     */
    public MutableLiveData<String> userInfo = new MutableLiveData<>();
    /**
     * Points earned by doCheckIn, 20606 passed through from the server, or 0 for any other outcome
     * including errors.
     */
    public SingleLiveEvent<Integer> checkInResult = new SingleLiveEvent<>();
    /**
     * Receives the outcome of claimBalance. On an exception it gets a freshly constructed
     * ClaimResult with its default fields.
     */
    public SingleLiveEvent<ClaimResult> claimResult = new SingleLiveEvent<>();
    /**
     * Earned points on success, another server code on rejection, and 0 when the body is missing
     * or the request throws.
     */
    public SingleLiveEvent<Integer> telegramResult = new SingleLiveEvent<>();

    public LoginViewModel(MainApplication application) {
        super(application);
    }

    public MutableLiveData<String> getCountry() {
        return countryData;
    }

    public SingleLiveEvent<Integer> getVerifyResult() {
        return verifyCodeResult;
    }

    public SingleLiveEvent<Integer> getSignResult() {
        return signResult;
    }

    public SingleLiveEvent<Integer> getLoginResult() {
        return loginResult;
    }

    public SingleLiveEvent<Integer> getResetResult() {
        return resetResult;
    }

    /**
     * Returns the SingleLiveEvent field through its MutableLiveData supertype.
     */
    public MutableLiveData<Boolean> getLogoutResult() {
        return logoutResult;
    }

    public MutableLiveData<String> getUserInfo() {
        return userInfo;
    }

    public SingleLiveEvent<Integer> getCheckInResult() {
        return checkInResult;
    }

    public SingleLiveEvent<ClaimResult> getClaimResult() {
        return claimResult;
    }

    public SingleLiveEvent<Integer> getTelegramResult() {
        return telegramResult;
    }

    /**
     * All post helpers use postValue, so they may be called from the background threads the
     * Singles run on, as well as from the main thread.
     */
    public final void postEmptyCountry() {
        countryData.postValue("");
    }

    public final void postCountry(String country) {
        countryData.postValue(country);
    }

    /**
     * Verify, sign, login and reset failures all use -1. Telegram and check-in failures use 0
     * instead, so observers of those treat 0 as "nothing earned".
     */
    public final void postVerifyError() {
        verifyCodeResult.postValue(-1);
    }

    public final void postVerifyResult(Integer result) {
        verifyCodeResult.postValue(result);
    }

    public final void postSignError() {
        signResult.postValue(-1);
    }

    public final void postSignResult(Integer result) {
        signResult.postValue(result);
    }

    public final void postLoginError() {
        loginResult.postValue(-1);
    }

    public final void postLoginResult(Integer result) {
        loginResult.postValue(result);
    }

    public final void postTelegramError() {
        telegramResult.postValue(0);
    }

    public final void postTelegramResult(int result) {
        telegramResult.postValue(result);
    }

    public final void postResetError() {
        resetResult.postValue(-1);
    }

    public final void postResetResult(Integer result) {
        resetResult.postValue(result);
    }

    public final void postLogoutError() {
        logoutResult.postValue(false);
    }

    public final void postLogoutResult(boolean result) {
        logoutResult.postValue(result);
    }

    public final void postUserInfoError() {
        userInfo.postValue("");
    }

    public final void postUserInfo(String info) {
        userInfo.postValue(info);
    }

    public final void postCheckInError() {
        checkInResult.postValue(0);
    }

    public final void postCheckInResult(int result) {
        checkInResult.postValue(result);
    }

    /**
     * A default ClaimResult is posted rather than null, so observers can always read its fields.
     */
    public final void postClaimError() {
        claimResult.postValue(new ClaimResult());
    }

    public final void postClaimResult(ClaimResult res) {
        claimResult.postValue(res);
    }

    /**
     * Fetches the country lookup text from AppConfig.countryUrl. It uses the shared
     * HttpClientProvider client, which does not carry the points-server cookie jar.
     */
    public void fetchCountryByIp() {
        disposeByKey("getCountryByIp");
        addNamedDisposable("getCountryByIp", Single.fromCallable(() -> {
                    String url = AppConfig.countryUrl;
                    Request request = new Request.Builder().url(url).build();
                    // Blocking execute is acceptable here only because subscribeOn moves the
                    // callable off the main thread.
                    Response response = HttpClientProvider.getClient().newCall(request).execute();
                    // A missing body yields an empty string, the same value postEmptyCountry posts
                    // on an exception, so observers cannot tell the two cases apart.
                    if (response.body() != null) {
                        return response.body().string();
                    }
                    return "";
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postCountry, e -> postEmptyCountry()));
    }

    /**
     * Fire-and-forget refresh of the stored account's points, countdown and qkc fields; it returns
     * without doing anything when no user is logged in.
     */
    public static void syncAccount(final Context context) {
        if(!UserSession.get(context).isLoggedIn()) return;
        // Sync at most once a day
        long lastSyncTimestamp = AppPrefs.getAccountSyncTime(context);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which still fits in an int before widening. A sync
        // stored 23 hours ago gives 82,800,000, which is below the limit, so the method returns
        // without a request.
        if(System.currentTimeMillis() - lastSyncTimestamp < 24 * 60 * 60 * 1000) return;
        String url = AppConfig.pointsBaseUrl + "account";

        FormBody requestBody = new FormBody.Builder()
                .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(context))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // enqueue runs the callback on an OkHttp worker thread. A failure is ignored and leaves
        // the sync time untouched, so the next call tries again.
        createHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // pts and countdown are required here. If either is missing, getInt or
                        // getLong throws a JSONException, which is printed, and the sync time is
                        // not saved. qkc is optional and keeps its old value when absent.
                        if (returnCode == 200) {
                            UserSession ee = UserSession.get(context);
                            ee.getAccount().points = json.getInt("pts");
                            ee.getAccount().countdown = json.getLong("countdown");
                            if(json.has("qkc")) {
                                ee.getAccount().qkc = json.getDouble("qkc");
                            }
                            // The account is persisted before the timestamp is written. A crash
                            // between the two steps therefore only causes an extra sync.
                            ee.update();
                            AppPrefs.setAccountSyncTime(context, System.currentTimeMillis());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The phone number goes into a query string, where a literal plus would be read as a space, so
     * it is prefixed with "%2B", the encoded plus. For example, "15551234" is sent as
     * "%2B15551234".
     */
    public void requestSignupPhoneCode(String phone) {
        // This key is also used by requestForgotPhoneCode, so starting either request cancels a
        // pending run of the other.
        disposeByKey("getSignVerifyCode");
        phone = "%2B" + phone;
        addNamedDisposable("getSignVerifyCode", requestVerifyCode("verify/?type=signup&telephone=" + phone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postVerifyResult, e -> postVerifyError()));
    }

    public void requestSignupEmailCode(String email) {
        disposeByKey("getSignEmailVerifyCode");
        addNamedDisposable("getSignEmailVerifyCode", requestVerifyCode("verify/?type=signup&email=" + email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Server code 21102 is posted as 20606 for the email sign-up request only. The
                    // phone variant posts codes unchanged.
                    if(result == 21102) {
                        result = 20606;
                    }
                    postVerifyResult(result);
                }, e -> postVerifyError()));
    }

    public void requestForgotPhoneCode(String phone) {
        // Shares the "getSignVerifyCode" key with requestSignupPhoneCode.
        disposeByKey("getSignVerifyCode");
        phone = "%2B" + phone;
        addNamedDisposable("getSignVerifyCode", requestVerifyCode("verify/?type=forgot&telephone=" + phone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postVerifyResult, e -> postVerifyError()));
    }

    public void requestForgotEmailCode(String email) {
        // Shares the "getSignEmailVerifyCode" key with requestSignupEmailCode.
        disposeByKey("getSignEmailVerifyCode");
        addNamedDisposable("getSignEmailVerifyCode", requestVerifyCode("verify/?type=forgot&email=" + email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Server code 20003 is posted as 90003 for the email forgot request only.
                    if(result == 20003) {
                        result = 90003;
                    }
                    postVerifyResult(result);
                }, e -> postVerifyError()));
    }

    /**
     * Returns a lazy Single: nothing is sent until it is subscribed. It issues a GET to
     * pointsBaseUrl plus the given query through the cookie client and yields the JSON "code"
     * field. A missing body gives -1, while a missing code or non-JSON text makes the Single fail.
     */
    public final Single<Integer> requestVerifyCode(String query) {
        return Single.fromCallable(()-> {
            String url = AppConfig.pointsBaseUrl + query;
            Request request = new Request.Builder().url(url).build();
            Response response = createHttpClient(getApplication()).newCall(request).execute();
            if (response.body() != null) {
                String result = response.body().string();
                JSONObject json = new JSONObject(result);
                return json.getInt("code");
            }
            return -1;
        });
    }

    /**
     * POSTs the type ("email" or "telephone") and the code to the verify endpoint. It yields true
     * only for code 200, false when there is no body, and an error on unreadable JSON.
     */
    public final Single<Boolean> checkVerifyCode(String type, String verifyCode) {
        return Single.fromCallable(() -> {
            FormBody requestBody = new FormBody.Builder()
                    .add("type", type)
                    .add("verifyCode", verifyCode)
                    .build();
            String url = AppConfig.pointsBaseUrl + "verify";
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = createHttpClient(getApplication()).newCall(request).execute();
            if (response.body() != null) {
                String result = response.body().string();
                JSONObject json = new JSONObject(result);
                return json.getInt("code") == 200;
            }
            return false;
        });
    }

    /**
     * The verify code is checked first with checkVerifyCode(...).blockingGet(). This runs the
     * nested request synchronously on the same background thread, so the sign-up request is sent
     * only after the check has finished.
     */
    public void signUp(String code, String phone, String email, String password, String verifyCode, String inviteCode, String country) {
        disposeByKey("sign");
        addNamedDisposable("sign", Single.fromCallable(() -> {
                    boolean isChecked = false;
                    // Whether phone is empty decides both the verify type and the request body.
                    // When a phone is given, email is ignored.
                    if(TextUtils.isEmpty(phone)) {
                        isChecked = checkVerifyCode("email", verifyCode).blockingGet();
                    } else {
                        isChecked = checkVerifyCode("telephone", verifyCode).blockingGet();
                    }
                    if(!isChecked) {
                        // 20402 is produced locally when the verify check fails, and no sign-up
                        // request is sent.
                        return 20402;
                    }

                    FormBody requestBody;
                    if(!TextUtils.isEmpty(phone)) {
                        // Combines the country code and number with a literal plus, which FormBody
                        // encodes itself. For example, code "44" and phone "7700900" give
                        // "+447700900".
                        String telephone = "+" + code + phone;
                        requestBody = new FormBody.Builder()
                                .add("telephone", telephone)
                                .add("password", encryptPassword(password))
                                .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                                .add("country", country)
                                .add("inviteCode", inviteCode)
                                .build();
                    } else {
                        requestBody = new FormBody.Builder()
                                .add("email", email)
                                .add("password", encryptPassword(password))
                                .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                                .add("country", country)
                                .add("inviteCode", inviteCode)
                                .build();
                    }
                    String url = AppConfig.pointsBaseUrl + "signup";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // On 200, inviteCode is mandatory and its absence throws, so -1 is posted.
                        // The remaining fields fall back to the defaults below when absent.
                        if (200 == returnCode) {
                            String invtedCode = json.getString("inviteCode");
                            int pts = 0;
                            if(json.has("pts")) {
                                pts = json.getInt("pts");
                            }
                            long countdown = 0;
                            if(json.has("countdown")) {
                                countdown = json.getLong("countdown");
                            }
                            double qkc = 0.0;
                            if(json.has("qkc")) {
                                qkc = json.getDouble("qkc");
                            }
                            // Without a "total" field in the response, the stored total defaults
                            // to 1,000,000.
                            int total = 1 * 1000 * 1000;
                            if(json.has("total")) {
                                total = json.getInt("total");
                            }
                            boolean claim = false;
                            if(json.has("claim")) {
                                claim = json.getBoolean("claim");
                            }
                            // The account is saved under the bare phone number without the country
                            // code, or under the email. signUp passes an empty address because it
                            // does not read one from the response.
                            if(!TextUtils.isEmpty(phone)) {
                                saveUserAccount(phone, invtedCode, pts, countdown, qkc, total, claim, "");
                            } else {
                                saveUserAccount(email, invtedCode, pts, countdown, qkc, total, claim, "");
                            }
                        }
                        // The server code is returned whether or not it was 200, so the screen
                        // decides what to show for each code.
                        return returnCode;
                    }
                    return -1;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postSignResult, e -> postSignError()));
    }

    /**
     * Uses the same verify-first sequence as signUp, including the local 20402 on a failed check.
     * The reset request itself carries only the hashed password and device code.
     */
    public void resetPassword(String phone, String email, String verifyCode, String password) {
        disposeByKey("resetPD");
        addNamedDisposable("resetPD", Single.fromCallable(() -> {
                    boolean isChecked = false;
                    if(TextUtils.isEmpty(phone)) {
                        isChecked = checkVerifyCode("email", verifyCode).blockingGet();
                    } else {
                        isChecked = checkVerifyCode("telephone", verifyCode).blockingGet();
                    }
                    if(!isChecked) {
                        return 20402;
                    }
                    FormBody requestBody;
                    requestBody = new FormBody.Builder()
                            .add("password", encryptPassword(password))
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                            .build();
                    String url = AppConfig.pointsBaseUrl + "reset";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // Unlike signUp and login, every field here is optional on 200, including
                        // inviteCode, which defaults to an empty string.
                        if (200 == returnCode) {
                            String invtedCode = "";
                            if(json.has("inviteCode")) {
                                invtedCode = json.getString("inviteCode");
                            }
                            int pts = 0;
                            if(json.has("pts")) {
                                pts = json.getInt("pts");
                            }
                            long countdown = 0;
                            if(json.has("countdown")) {
                                countdown = json.getLong("countdown");
                            }
                            double qkc = 0.0;
                            if(json.has("qkc")) {
                                qkc = json.getDouble("qkc");
                            }
                            int total = 1 * 1000 * 1000;
                            if(json.has("total")) {
                                total = json.getInt("total");
                            }
                            boolean sent = false;
                            if(json.has("claim")) {
                                sent = json.getBoolean("claim");
                            }
                            String address = "";
                            if(json.has("address")){
                                address = json.getString("address");
                            }
                            // Saves a fresh account after a successful reset, so the user ends up
                            // logged in under the phone or email that was passed in.
                            if(!TextUtils.isEmpty(phone)) {
                                saveUserAccount(phone, invtedCode, pts, countdown, qkc, total, sent, address);
                            } else {
                                saveUserAccount(email, invtedCode, pts, countdown, qkc, total, sent, address);
                            }
                        }
                        return returnCode;
                    }
                    return -1;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postResetResult, e -> postResetError()));
    }

    /**
     * Static so it can be used outside the view model. It returns an unsubscribed Single, and
     * callers choose the threads; doCheckIn is one such caller.
     */
    public static Single<Integer> doDailyTask(Context context, final String task) {
        return Single.fromCallable(() -> {
                    FormBody requestBody = new FormBody.Builder()
                            .add("task", task)
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(context))
                            .build();
                    String url = AppConfig.pointsBaseUrl + "dailyTask";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(context).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // On 200 the new point total is read from data.user.pts, and the flag for
                        // the named task is set. "dapp" increments a counter instead of setting a
                        // flag, and any other task name updates only the points.
                        if (returnCode == 200) {
                            JSONObject data = json.getJSONObject("data");
                            JSONObject obj = data.getJSONObject("user");
                            UserSession ee = UserSession.get(context);
                            ee.getAccount().points = obj.getInt("pts");
                            switch (task) {
                                case "checkin":
                                    ee.getAccount().checkedIn = 1;
                                    break;
                                case "share":
                                    ee.getAccount().shared = 1;
                                    break;
                                case "airdrop":
                                    ee.getAccount().airdropped = 1;
                                    break;
                                case "dapp":
                                    ee.getAccount().dappCount = ee.getAccount().dappCount + 1;
                                    break;
                                default:
                                    break;
                            }
                            ee.update();
                            // Listeners are notified after the account is saved, so they read the
                            // updated values.
                            EventBus.getDefault().post(new UserChangeEvent(""));
                            // The result is the points earned by this task, not the new total.
                            // 20606 is passed through, and every other code, as well as a missing
                            // body, collapses to 0.
                            return obj.getInt("earnedPts");
                        } else if (returnCode == 20606) {
                            return 20606;
                        }
                    }
                    return 0;
                });
    }

    public void doCheckIn() {
        disposeByKey("doCheckInTask");
        addNamedDisposable("doCheckInTask", doDailyTask(getApplication(), "checkin")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postCheckInResult, e -> postCheckInError()));
    }

    /**
     * The username is sent in the "code" form field. This uses the same disposable key as
     * claimBalance, so each cancels a pending run of the other.
     */
    public void redeemTelegram(String username) {
        disposeByKey("doClaimBalanceTask");
        addNamedDisposable("doClaimBalanceTask", Single.fromCallable(() -> {
                    FormBody requestBody = new FormBody.Builder()
                            .add("code", username)
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                            .build();
                    String url = AppConfig.pointsBaseUrl + "telegramRedeem";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        if (returnCode == 200) {
                            // Unlike doDailyTask, the success payload is read from the "msg"
                            // object, and the account is marked as redeemed after its points are
                            // updated.
                            JSONObject msg = json.getJSONObject("msg");
                            UserSession ee = UserSession.get(getApplication());
                            ee.getAccount().points = msg.getInt("pts");
                            ee.getAccount().telegramRedeemed = 1;
                            ee.update();
                            return msg.getInt("earnedPts");
                        }
                        // Non-200 codes are returned as they are, so the telegramResult observer
                        // receives either earned points or a server code.
                        return returnCode;
                    }
                    return 0;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postTelegramResult, e -> postTelegramError()));
    }

    /**
     * phoneWithCode must already include the country code, because only a plus is prefixed. The
     * bare phone argument is the one stored as the account name.
     */
    public void login(String phone, String phoneWithCode, String password) {
        disposeByKey("login");
        addNamedDisposable("login", Single.fromCallable(() -> {
                    String mobile = "+" + phoneWithCode;
                    FormBody requestBody = new FormBody.Builder()
                            .add("mobile", mobile)
                            .add("password", encryptPassword(password))
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                            .build();
                    String url = AppConfig.pointsBaseUrl + "login";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // As in signUp, inviteCode is mandatory on 200. address is optional and is
                        // stored when present.
                        if (200 == returnCode) {
                            String invtedCode = json.getString("inviteCode");
                            int pts = 0;
                            if(json.has("pts")) {
                                pts = json.getInt("pts");
                            }
                            long countdown = 0;
                            if(json.has("countdown")) {
                                countdown = json.getLong("countdown");
                            }
                            double qkc = 0.0;
                            if(json.has("qkc")) {
                                qkc = json.getDouble("qkc");
                            }
                            int total = 1 * 1000 * 1000;
                            if(json.has("total")) {
                                total = json.getInt("total");
                            }
                            boolean claim = false;
                            if(json.has("claim")) {
                                claim = json.getBoolean("claim");
                            }
                            String address = "";
                            if(json.has("address")) {
                                address = json.getString("address");
                            }
                            saveUserAccount(phone, invtedCode, pts, countdown, qkc, total, claim, address);
                        }
                        return returnCode;
                    }
                    return -1;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postLoginResult, e -> postLoginError()));
    }

    /**
     * Uses the same "login" endpoint as phone login, distinguished only by sending an "email"
     * field instead of "mobile".
     */
    public void loginByEmail(String email, String password) {
        disposeByKey("loginEmail");
        addNamedDisposable("loginEmail", Single.fromCallable(() -> {
                    FormBody requestBody = new FormBody.Builder()
                            .add("email", email)
                            .add("password", encryptPassword(password))
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                            .build();
                    String url = AppConfig.pointsBaseUrl + "login";
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        if (200 == returnCode) {
                            String invtedCode = json.getString("inviteCode");
                            int pts = 0;
                            if(json.has("pts")) {
                                pts = json.getInt("pts");
                            }
                            long countdown = 0;
                            if(json.has("countdown")) {
                                countdown = json.getLong("countdown");
                            }
                            double qkc = 0.0;
                            if(json.has("qkc")) {
                                qkc = json.getDouble("qkc");
                            }
                            int total = 1 * 1000 * 1000;
                            if(json.has("total")) {
                                total = json.getInt("total");
                            }
                            boolean claim = false;
                            if(json.has("claim")) {
                                claim = json.getBoolean("claim");
                            }
                            String address = "";
                            if(json.has("address")) {
                                address = json.getString("address");
                            }
                            saveUserAccount(email, invtedCode, pts, countdown, qkc, total, claim, address);
                        } else if(returnCode == 21302) {
                            returnCode = 91302;
                        }
                        return returnCode;
                    }
                    return -1;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postLoginResult, e -> postLoginError()));
    }

    public void logout() {
        disposeByKey("logout");
        addNamedDisposable("logout", Single.fromCallable(() -> {
                    // Waits 200 ms on the background thread before sending the logout request.
                    Thread.sleep(200);
                    String url = AppConfig.pointsBaseUrl + "logout";
                    Request request = new Request.Builder().url(url).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        // Both 200 and 201 are treated as a successful logout.
                        return 200 == returnCode || 201 == returnCode;
                    }
                    return false;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postLogoutResult, e -> postLogoutError()));
    }

    /**
     * POSTs the device code to the account endpoint and posts the full JSON text on 200, otherwise
     * an empty string. It does not update UserSession.
     */
    public void fetchUserAccount() {
        disposeByKey("userAccount");
        addNamedDisposable("userAccount", Single.fromCallable(() -> {
                    String content = "";
                    String url = AppConfig.pointsBaseUrl + "account";

                    FormBody requestBody = new FormBody.Builder()
                            .add("deviceCode", DeviceCodeGenerator.generateDeviceCode(getApplication()))
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        if (returnCode == 200) {
                            content = result;
                            // Storing the sync time here means syncAccount will skip its own
                            // request for the next 24 hours.
                            AppPrefs.setAccountSyncTime(getApplication(), System.currentTimeMillis());
                        }
                    }
                    return content;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postUserInfo, e -> postUserInfoError()));
    }

    public void fetchInviteHistory() {
        disposeByKey("userInviteTaskHistory");
        addNamedDisposable("userInviteTaskHistory", Single.fromCallable(() -> {
                    String content = "";
                    String url = AppConfig.pointsBaseUrl + "invitees";
                    Request request = new Request.Builder().url(url).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        if (returnCode == 200) {
                            content = result;
                            // A successful response is cached in AppPrefs as raw JSON text, in
                            // addition to being posted to userInfo.
                            AppPrefs.setInviteHistory(getApplication(), result);
                        }
                    }
                    return content;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postUserInfo, e -> postUserInfoError()));
    }

    public void fetchTaskHistory() {
        disposeByKey("userTaskHistory");
        addNamedDisposable("userTaskHistory", Single.fromCallable(() -> {
                    String content = "";
                    String url = AppConfig.pointsBaseUrl + "rewardHistory";
                    Request request = new Request.Builder().url(url).build();
                    Response response = createHttpClient(getApplication()).newCall(request).execute();
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        int returnCode = json.getInt("code");
                        if (returnCode == 200) {
                            content = result;
                            // Same flow as fetchInviteHistory, but for the reward history endpoint
                            // and its own AppPrefs entry.
                            AppPrefs.setRewardHistory(getApplication(), result);
                        }
                    }
                    return content;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postUserInfo, e -> postUserInfoError()));
    }

    /**
     * Builds and saves a new account record from a successful login, sign-up or reset. The first
     * argument is the phone number or the email, and it is stored as both userName and account.
     */
    public final void saveUserAccount(String phone, String code, int pts, long countdown, double qkc, int total, boolean claim, String address) {
        UserSession.Account builder = new UserSession.Account();
        // A new random id is generated on every save, so logging in again produces a record with a
        // different id.
        builder.id = UUID.randomUUID().toString();
        builder.userName = phone;
        builder.account = phone;
        builder.points = pts;
        builder.countdown = countdown;
        builder.inviteCode = code;
        builder.qkc = qkc;
        builder.total = total;
        builder.claimed = claim;
        builder.address = address;

        // Keep the persistent session cookie with the account
        List<Cookie> cookie = new SharedPrefsCookiePersistor(getApplication().getApplicationContext()).loadAll();
        for(Cookie item : cookie){
            if(item.persistent()) {
                builder.cookieExpiresAt = item.expiresAt();
                builder.cookie = item.toString();
                break;
            }
        }
        // The session is built from the finished Account and written only once, after all fields
        // are set.
        UserSession ee = new UserSession(getApplication(), builder);
        ee.save();
    }

    /**
     * Hashes the password with HashUtils and hex-encodes the bytes. Every password sent to the
     * server goes through this method.
     */
    public final String encryptPassword(String password) {
        return HexUtils.bytesToHex(HashUtils.hash(password));
    }

    /**
     * Joins the coin ids with commas, requests their prices in vs_currencies from
     * AppConfig.coinGeckoUrl, and returns the same Coin objects with a PriceInfo set. Coins
     * missing from the response are dropped, and input order is kept.
     */
    public static ArrayList<Coin> fetchCoinPrices(ArrayList<Coin> coins, String vs_currencies) throws IOException, JSONException {
        StringBuilder ids = new StringBuilder();
        int size = coins.size();
        for(int idx = 0; idx < size; idx ++){
            ids.append(coins.get(idx).getId());
            // No comma follows the last id, so ids a, b and c give "a,b,c". An empty list gives an
            // empty ids parameter.
            if(idx != size - 1) {
                ids.append(",");
            }
        }
        ArrayList<Coin> coinsWithPrices = new ArrayList<>();
        String url = String.format("%ssimple/price?ids=%s&vs_currencies=%s", AppConfig.coinGeckoUrl, ids.toString(), vs_currencies);
        Request request = new Request.Builder().url(url).build();
        // Uses the shared HttpClientProvider client, not the cookie client, since this request
        // does not go to the points server.
        Response response = HttpClientProvider.getClient().newCall(request).execute();
        if (response.body() != null) {
            String result = response.body().string();
            JSONObject json = new JSONObject(result);
            for(Coin coin : coins){
                if(json.has(coin.getId())){
                    PriceInfo info = new PriceInfo();
                    info.setId(coin.getId());
                    JSONObject infos = json.getJSONObject(coin.getId());
                    Iterator<String> keys = infos.keys();
                    String key;
                    double value;
                    // Each currency key overwrites the previous one, so the PriceInfo ends up with
                    // the last key. For example, {"x":{"usd":1.5}} yields currency "usd" and price
                    // 1.5f. With a single requested currency there is only one key.
                    while(keys.hasNext()){
                        key = keys.next();
                        info.setCurrency(key);
                        value = infos.getDouble(key);
                        // The double is narrowed to float, the type AppPrefs and TokenBalance use
                        // for prices and values.
                        info.setPrice((float) value);
                    }
                    coin.setPriceInfo(info);
                    coinsWithPrices.add(coin);
                }
            }
        }
        return coinsWithPrices;
    }

    /**
     * Builds a new client on every call. Each one gets an empty in-memory SetCookieCache backed by
     * the shared-preferences persistor, so cookies saved by earlier clients and earlier app runs
     * are reused.
     */
    public static OkHttpClient createHttpClient(Context context) {
        // Install Conscrypt as TLS provider on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The provider is inserted at position 1 only when none named "Okhttp" is registered
            // yet, so repeated calls do not stack duplicate providers.
            if (Security.getProvider("Okhttp") == null) {
                OpenSSLProvider p = new OpenSSLProvider("Okhttp");
                Security.insertProviderAt(p, 1);
            }
        }

        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context.getApplicationContext()));
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(cookieJar);
        return builder.build();
    }

    /**
     * Collects each account's address and coin type, merges them with addresses still pending from
     * earlier runs, and POSTs them as JSON. The pending list in AppPrefs is cleared only after the
     * server answers with code 200.
     */
    public static void uploadWalletAddresses(final Context context, List<QWAccount> accounts){
        String url = AppConfig.pointsBaseUrl + "api/trackWalletAddresses";
        HashSet<TrackedAddress> wallets = new HashSet<>();
        if(accounts != null && !accounts.isEmpty()) {
            int coinType = 0;
            TrackedAddress address = null;
            for (QWAccount account : accounts) {
                // Accounts whose type coinTypeOf does not map (it returns -1 for them) are left
                // out.
                coinType = coinTypeOf(account.getType());
                if (coinType != -1) {
                    address = new TrackedAddress();
                    // For all-BTC accounts, the key from getBitCoinPubk is tracked when it is
                    // non-empty; otherwise the plain address is used.
                    if(account.isAllBTC()){
                        if(!TextUtils.isEmpty(account.getBitCoinPubk())) {
                            address.setAddress(account.getBitCoinPubk());
                        } else {
                            address.setAddress(account.getAddress());
                        }
                    } else {
                        address.setAddress(account.getAddress());
                    }
                    address.setCoinType(coinType);
                    wallets.add(address);
                }
            }
        }
        // Addresses not yet confirmed by the server are kept and sent again
        String addresses = AppPrefs.getTrackedAddresses(context);
        Gson gson = new Gson();
        if(!TextUtils.isEmpty(addresses)) {
            // Because TrackedAddress defines equals and hashCode on address and coin type, the
            // HashSet drops pending entries that match freshly collected ones.
            wallets.addAll((List<TrackedAddress>) gson.fromJson(addresses, new TypeToken<List<TrackedAddress>>(){}.getType()));
        }
        if(wallets.isEmpty()) return;
        // This check comes before the pending list is written. Without a connection, the method
        // returns and AppPrefs keeps only what it held before.
        if (!NetworkUtils.isConnected(context)) return;

        String walletsString = gson.toJson(wallets);
        // The merged list is stored before sending. If the request fails or the server rejects it,
        // the list stays pending and is merged again on the next call.
        AppPrefs.setTrackedAddresses(context, walletsString);
        FormBody formBody = new FormBody.Builder()
                .add("addresses", walletsString)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any failure while reading the response, including a missing body, is caught
                    // and printed, and the pending list is left in place.
                    try {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        if(json.getInt("code") == 200) {
                            AppPrefs.clearTrackedAddresses(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Maps local account types 1 to 4 to the numbers sent with tracked addresses. Every other type
     * gives -1, which uploadWalletAddresses uses to skip the account.
     */
    public static int coinTypeOf(int type){
        int coinType = -1;
        switch (type){
            case 1:
                coinType = 99999999;
                break;
            case 2:
                coinType = 60;
                break;
            case 3:
                coinType = 195;
                break;
            case 4:
                coinType = 0;
                break;
        }
        return coinType;
    }

    /**
     * Gson element of the pending address list. The short serialized names "a" and "b" appear both
     * in the stored JSON and in the upload, so renaming them would leave previously stored entries
     * unreadable.
     */
    public static class TrackedAddress {
        @SerializedName("a")
        public String address;
        @SerializedName("b")
        public int coinType;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCoinType(int coinType) {
            this.coinType = coinType;
        }

        public String getAddress() {
            return address;
        }

        public int getCoinType() {
            return coinType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TrackedAddress)) return false;

            TrackedAddress that = (TrackedAddress) o;

            if (getCoinType() != that.getCoinType()) return false;
            // Two entries are equal when both the coin type and the address match, and two null
            // addresses count as equal.
            return getAddress() != null ? getAddress().equals(that.getAddress()) : that.getAddress() == null;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal entries land in the same
            // HashSet bucket. A null address contributes 0, giving 31 * 0 + coinType.
            int result = getAddress() != null ? getAddress().hashCode() : 0;
            result = 31 * result + getCoinType();
            return result;
        }
    }

    /**
     * Linear search that returns the first coin whose symbol matches, or null. TextUtils.equals
     * also accepts null symbols on either side.
     */
    public static Coin findCoinBySymbol(ArrayList<Coin> coins, String symbol) {
        for (Coin coin : coins) {
            if (TextUtils.equals(coin.getSymbol(), symbol)) {
                return coin;
            }
        }
        return null;
    }

    /**
     * Looks up the requested symbols in the MarketSearch class, keeps only symbols that match
     * exactly one row, fetches their prices in the given currency, and stores each price in
     * AppPrefs. If the lookup fails, the exception is printed and an empty list is returned.
     */
    public static ArrayList<Coin> fetchMarketCoins(Context context, HashSet<String> symbols, String currency) throws IOException, JSONException {
        ArrayList<Coin> results = new ArrayList<>();
        AVQuery<AVObject> avQuery = new AVQuery<>("MarketSearch");
        avQuery.whereContainedIn("symbol", symbols);
        List<AVObject> searchedCoins = null;
        try {
            searchedCoins = avQuery.find();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (searchedCoins != null && !searchedCoins.isEmpty()) {
            ArrayList<Coin> coins = new ArrayList<>();
            Coin coin;
            Coin existed;
            // Symbols matching more than one coin are dropped
            HashSet<Coin> duplicatedCoins = new HashSet<>();
            for (AVObject item : searchedCoins) {
                existed = findCoinBySymbol(coins, item.getString("symbol"));
                if(existed != null) {
                    duplicatedCoins.add(existed);
                    continue;
                }
                coin = new Coin();
                coin.setId(item.getString("id"));
                coin.setName(item.getString("name"));
                coin.setSymbol(item.getString("symbol"));
                coins.add(coin);
            }
            coins.removeAll(duplicatedCoins);
            if (!coins.isEmpty()) {
                // results holds only the coins the price service answered for, so it can be
                // shorter than coins.
                results = fetchCoinPrices(coins, currency);
                if (results != null) {
                    PriceInfo info;
                    for (Coin result : results) {
                        info = result.getPriceInfo();
                        // Each price is stored under the row's symbol and the currency the
                        // response used. claimBalance reads the prices back from AppPrefs rather
                        // than from this list.
                        AppPrefs.setCoinPrice(context, result.getSymbol(), info.getCurrency(), info.getPrice());
                    }
                }
            }
        }
        return results;
    }

    /** Stores the prices of the wallet's coins and tokens in the settings' currency, where its screens read them. */
    public static void fetchWalletPrices(Context context) {
        // Prices need the network, so offline mode has none.
        if (AppPrefs.isOfflineMode(context)) return;
        // Token symbols are lowercased to match the MarketSearch lookup. The HashSet removes
        // duplicates across chains.
        HashSet<String> symbols = new HashSet<>();
        try {
            for (QWToken token : new TokenDao(context).dao.queryForAll()) {
                symbols.add(token.getSymbol().toLowerCase());
            }
            // The returned list is ignored, because the AppPrefs writes inside fetchMarketCoins
            // are the result this method needs.
            fetchMarketCoins(context, symbols, AppPrefs.getCurrency(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers positive balances from every non-watch wallet account, values them in USD, and sends
     * them to the claimPoints endpoint when the total is at least 10. Locally decided outcomes are
     * -1 when nothing can be priced and -2 when the total is too small.
     */
    public void claimBalance() {
        disposeByKey("doClaimBalanceTask");
        addNamedDisposable("doClaimBalanceTask", Single.fromCallable(() -> {
            ClaimResult result = new ClaimResult();
            ArrayList<AccountAssets> assets = new ArrayList<>();
            List<QWWallet> wallets = new WalletRepository2(getApplication()).getAllWallets();
            if(wallets != null) {
                AccountLoader accountLoader = new AccountLoader(getApplication());
                TokenDao tokenDao = new TokenDao(getApplication());
                BalanceRepository balanceRepository = new BalanceRepository(getApplication());
                List<QWAccount> accounts;
                ArrayList<TokenBalance> tokens;
                for (QWWallet wallet : wallets) {
                    // Watch-only wallets are skipped, so only wallets marked with getIsWatch() !=
                    // 1 contribute assets.
                    if(wallet.getIsWatch() == 1) {
                        continue;
                    }
                    accounts = accountLoader.getAccountsForWallet(wallet.getKey());
                    if(accounts != null && !accounts.isEmpty()) {
                        for (QWAccount account : accounts) {
                            tokens = null;
                            try {
                                tokens = buildAccountAssets(account, tokenDao, balanceRepository);
                                // An account with an invalid address (null from
                                // buildAccountAssets) or with no positive balance adds no entry.
                                if(tokens == null) {
                                    continue;
                                }
                                if(tokens.isEmpty()) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AccountAssets accountAssets = new AccountAssets();
                            // Types outside 1 to 3 have no case here and keep coinType at its
                            // field default of 0.
                            switch(account.getType()) {
                                case 1:
                                    accountAssets.setCoinType(99999999);
                                    break;
                                case 2:
                                    accountAssets.setCoinType(60);
                                    break;
                                case 3:
                                    accountAssets.setCoinType(195);
                                    break;
                            }
                            accountAssets.setAddress(account.getAddress());
                            accountAssets.setAssets(tokens);
                            assets.add(accountAssets);
                        }
                    }
                }
            }
            // -1 is reported when no account had any positive balance at all.
            if(assets.isEmpty()){
                result.code = -1;
                return result;
            }
            HashSet<String> symbols = new HashSet<>();
            for(AccountAssets item : assets){
                for(TokenBalance token : item.getAssets()){
                    symbols.add(token.getSymbol().toLowerCase());
                }
            }
            // Prices are requested in "usd" so that the AppPrefs entries read back below exist for
            // that currency.
            ArrayList<Coin> coins = fetchMarketCoins(getApplication(), symbols, "usd");
            if(coins.isEmpty()){
                result.code = -1;
                return result;
            }

            JSONObject addressesAssets = new JSONObject();
            float totalAssets = 0;
            for(AccountAssets accountAssets : assets){
                JSONArray assetsArray = new JSONArray();
                for(TokenBalance token : accountAssets.getAssets()){
                    // Tokens without a stored positive USD price are left out of both the payload
                    // and the total.
                    float price = AppPrefs.getCoinPrice(getApplication(), token.getSymbol().toLowerCase(), "usd");
                    if(price <= 0){
                        continue;
                    }
                    // The USD value is price times amount. For example, a price of 2.5 and a value
                    // of 4 give 10.0, stored as the string "10.0".
                    float assetPrice = price * token.getValue();
                    token.setPrice("" + assetPrice);
                    JSONObject tokenObj = new JSONObject();
                    tokenObj.put("symbol", token.getSymbol());
                    tokenObj.put("value", token.getValue());
                    tokenObj.put("price", token.getPrice());
                    assetsArray.put(tokenObj);
                    totalAssets = totalAssets + assetPrice;
                }
                // Accounts with no priced token are omitted. Since the object is keyed by address,
                // a second account with the same address replaces the first.
                if (assetsArray.length() <= 0) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("coinType", accountAssets.getCoinType());
                obj.put("assets", assetsArray);
                addressesAssets.put(accountAssets.getAddress(), obj);
            }
            // Claiming needs at least 10 USD worth of assets
            if(totalAssets < 10) {
                result.code = -2;
                // On -2 the observer also gets the formatted total. For example, assets worth 9.5
                // produce this result and no request is sent.
                result.totalValue = ChannelUtils.formatAmount(totalAssets);
                return result;
            }
            // The JSON is sent as one form field. Its shape is {address: {"coinType": n, "assets":
            // [{"symbol", "value", "price"}]}}.
            FormBody requestBody = new FormBody.Builder()
                    .add("addressesAssets", addressesAssets.toString())
                    .build();
            String url = AppConfig.pointsBaseUrl + "claimPoints";
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = createHttpClient(getApplication()).newCall(request).execute();
            if (response.body() != null) {
                String resp = response.body().string();
                JSONObject json = new JSONObject(resp);
                int returnCode = json.getInt("code");
                // On 200 the result gets the earned points and, only when the list is non-empty,
                // the addresses the server reports as already redeemed.
                if(returnCode == 200) {
                    JSONObject msg = json.getJSONObject("msg");
                    result.code = 200;
                    result.earnedPoints = msg.getInt("earnedPts");
                    if(msg.has("alreadyRedeemedAddresses")) {
                        JSONArray addresses = msg.getJSONArray("alreadyRedeemedAddresses");
                        if(addresses.length() > 0) {
                            result.redeemedAddresses = new String[addresses.length()];
                            for(int idx = 0, length = addresses.length(); idx < length; idx++) {
                                result.redeemedAddresses[idx] = addresses.getString(idx);
                            }
                        }
                    }
                } else if(returnCode == 20000) {
                    JSONObject msg = json.getJSONObject("msg");
                    result.code = 20000;
                    if(msg.has("alreadyRedeemedAddresses")) {
                        JSONArray addresses = msg.getJSONArray("alreadyRedeemedAddresses");
                        result.redeemedAddresses = new String[addresses.length()];
                        for(int idx = 0, length = addresses.length(); idx < length; idx++) {
                            result.redeemedAddresses[idx] = addresses.getString(idx);
                        }
                    }
                }

            }
            return result;
        }).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::postClaimResult, e -> postClaimError()));
    }

    /**
     * Lists an account's positive balances as TokenBalance entries with uppercase symbols. The
     * chain's own coin comes first, followed by the balances from buildTokenBalances. It returns
     * null when the address is invalid.
     */
    public final ArrayList<TokenBalance> buildAccountAssets(QWAccount account, TokenDao tokenDao, BalanceRepository balanceRepository) {
        if(ChannelUtils.isInvalidAddress(account.getAddress())) {
            return null;
        }
        ArrayList<TokenBalance> assets = new ArrayList<>();
        Collection<QWBalance> balances = account.getBalances();
        TokenBalance balance;
        if (balances != null && !balances.isEmpty()) {
            BigInteger qkcPointsBalance = BigInteger.ZERO;
            for (QWBalance item : balances) {
                // For type 2, scanning stops at the first "eth" balance whether or not it is
                // positive, so later entries are never read.
                if(account.getType() == 2) {
                    if (item.getQWToken() != null && "eth".equals(item.getQWToken().getSymbol())) {
                        float val = Float.parseFloat(AddressFormatter.formatEthBalance(item.getBalance()));
                        if (val > 0) {
                            balance = new TokenBalance();
                            balance.setSymbol("ETH");
                            balance.setValue(val);
                            assets.add(balance);
                        }
                        break;
                    }
                } else if(account.getType() == 3) {
                    if (item.getQWToken() != null && "trx".equals(item.getQWToken().getSymbol())) {
                        float val = Float.parseFloat(AddressFormatter.formatTrxBalance(item.getBalance()));
                        if (val > 0) {
                            balance = new TokenBalance();
                            balance.setSymbol("TRX");
                            balance.setValue(val);
                            assets.add(balance);
                        }
                        break;
                    }
                }  else if (account.getType() == 1) {
                    // For type 1, every "qkc" balance entry is added together as hex-parsed
                    // BigIntegers before a single conversion, so amounts held across several
                    // entries are combined.
                    if (item.getQWToken() != null && "qkc".equals(item.getQWToken().getSymbol())) {
                        qkcPointsBalance = qkcPointsBalance.add(HexUtils.toBigInteger(item.getBalance()));
                    }
                }
            }
            if (account.getType() == 1) {
                // Converted once after the loop. An account with no qkc entries formats zero and
                // adds nothing, because of the > 0 check.
                float val = Float.parseFloat(AddressFormatter.formatQkc(qkcPointsBalance.toString()));
                if (val > 0) {
                    balance = new TokenBalance();
                    balance.setSymbol("QKC");
                    balance.setValue(val);
                    assets.add(balance);
                }
            }
        }
        ArrayList<TokenBalance> balances_ = buildTokenBalances(account, tokenDao, balanceRepository);
        if(!balances_.isEmpty()) {
            assets.addAll(balances_);
        }
        return assets;
    }

    /**
     * Returns positive balances of the other tokens stored for the account's type, excluding the
     * native coins that buildAccountAssets already handles.
     */
    public final ArrayList<TokenBalance> buildTokenBalances(QWAccount account, TokenDao tokenDao, BalanceRepository balanceRepository) {
        ArrayList<TokenBalance> assets = new ArrayList<>();
        List<QWToken> tokens = tokenDao.getTokensByType(account.getType());
        if(tokens != null) {
            for (QWToken token : tokens) {
                // btc, trx and eth are skipped here to avoid counting them twice.
                if ("btc".equals(token.getSymbol()) || "trx".equals(token.getSymbol())
                        || "eth".equals(token.getSymbol())) {
                    continue;
                }
                // qkc is included only for accounts where isEth() is true, because for type 1
                // accounts it was already summed in buildAccountAssets.
                if ("qkc".equals(token.getSymbol()) && !account.isEth()) {
                    continue;
                }
                // For types 1 and 2, only tokens with chain id 1 are counted.
                if ((account.getType() == 2 || account.getType() == 1)  && token.getChainId() != 1) {
                    continue;
                }

                QWBalance obj = null;
                // Native tokens of type 1 may have several balance rows, which fetchNativeBalance
                // adds together. All other tokens use a single lookup.
                if (token.isNative() && token.getType() == 1) {
                    obj = fetchNativeBalance(balanceRepository, account, token);
                } else {
                    obj = balanceRepository.findBalance(account, token);
                }
                if (obj != null) {
                    // The raw balance is scaled by the token's unit, and only amounts above zero
                    // are reported, with the symbol uppercased.
                    float tokenBalance = Float.parseFloat(AddressFormatter.formatTokenBalance(obj.getBalance(), token.getTokenUnit()));
                    if (tokenBalance > 0) {
                        TokenBalance balance = new TokenBalance();
                        balance.setSymbol(token.getSymbol().toUpperCase());
                        balance.setValue(tokenBalance);
                        assets.add(balance);
                    }
                }
            }
        }
        return assets;
    }

    /**
     * Adds all non-empty balance rows for the token and writes the total, as hex, into the first
     * row, which is returned. For example, rows worth 16 and 32 return the first row holding 48.
     * With no rows, it falls back to the single findBalance lookup.
     */
    public final QWBalance fetchNativeBalance(BalanceRepository balanceRepository, QWAccount account, QWToken token) {
        QWBalance obj = null;
        List<QWBalance> balances = balanceRepository.findBalances(account, token);
        if (balances != null && !balances.isEmpty()) {
            // Sum the balances of all shards into the first entry
            BigInteger bn_balance = BigInteger.ZERO;
            for (QWBalance item : balances) {
                // Empty balance strings are skipped rather than parsed, so they count as zero.
                if(TextUtils.isEmpty(item.getBalance())) {
                    continue;
                }
                bn_balance = bn_balance.add(HexUtils.toBigInteger(item.getBalance()));
            }
            obj = balances.get(0);
            obj.setBalance(HexUtils.toHexString(bn_balance));
        } else {
            obj = balanceRepository.findBalance(account, token);
        }
        return obj;
    }

    /**
     * One account's entry in the claim: its address, the number chosen by claimBalance's switch,
     * and its priced token balances.
     */
    public static class AccountAssets {
        public String address;
        public int coinType;
        public ArrayList<TokenBalance> assets;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCoinType(int coinType) {
            this.coinType = coinType;
        }

        public void setAssets(ArrayList<TokenBalance> assets) {
            this.assets = assets;
        }

        public String getAddress() {
            return address;
        }

        public int getCoinType() {
            return coinType;
        }

        public ArrayList<TokenBalance> getAssets() {
            return assets;
        }
    }

    /**
     * A token amount in whole units, with its symbol and, once claimBalance has priced it, its USD
     * value as a string. The price stays null until then.
     */
    public static class TokenBalance {
        public String symbol;
        public float value;
        public String price;

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public String getSymbol() {
            return symbol;
        }

        public float getValue() {
            return value;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
