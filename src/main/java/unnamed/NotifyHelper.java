package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.notify.NotifyManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Push notification glue: keeps the device's push token, registers it with the push server
 * together with the addresses of all wallets (so the server knows whose transactions to announce),
 * and opens the app's notification list when a notification is tapped.
 */
public final class NotifyHelper {

    private static final String PREFS = "notify_prefs";
    private static final String KEY_TOKEN = "push_token";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private NotifyHelper() {
    }

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    /**
     * The set of addresses to be notified about changed: register them again.
     */
    public static void notifyWalletChanged(Context context) {
        uploadToken(context);
    }

    /**
     * Sends the token and the addresses in the background; does nothing without a token or with
     * push turned off. Failures are dropped: the next change or token refresh sends again.
     */
    public static void uploadToken(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String token = getToken(app);
        if (!AppConfig.pushEnabled || TextUtils.isEmpty(token)) {
            return;
        }
        Completable.fromAction(() -> {
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("platform", "android");
            JSONArray addresses = new JSONArray();
            for (String address : collectAddresses(app)) {
                addresses.put(address);
            }
            body.put("addresses", addresses);
            Request request = new Request.Builder()
                    .url(AppConfig.baseUrl + "push/register")
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            try (Response ignored = new OkHttpClient().newCall(request).execute()) {
                // only the delivery matters
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, Throwable::printStackTrace);
    }

    public static Set<String> collectAddresses(Context context) {
        Set<String> addresses = new LinkedHashSet<>();
        List<QWWallet> wallets = new WalletRepository2(context).getAllWallets();
        if (wallets == null) {
            return addresses;
        }
        AccountLoader loader = new AccountLoader(context);
        for (QWWallet wallet : wallets) {
            List<QWAccount> accounts = loader.getAccountsForWallet(wallet.getKey());
            if (accounts == null) {
                continue;
            }
            for (QWAccount account : accounts) {
                if (!TextUtils.isEmpty(account.getAddress())) {
                    addresses.add(account.getAddress());
                }
            }
        }
        return addresses;
    }

    /**
     * Opens the notification list for a tapped notification; newTask is for callers outside an
     * activity stack.
     */
    public static void openNotify(Context context, QWNotify notify, boolean newTask) {
        if (notify == null) {
            return;
        }
        Intent intent = new Intent(context, NotifyManagerActivity.class);
        intent.putExtra("notify", notify);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void show(Context context, QWNotify notify, boolean newTask) {
        openNotify(context, notify, newTask);
    }
}
