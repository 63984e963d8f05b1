package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The logged-in points user, kept as JSON in preferences. One instance is shared by the app.
 */
public class UserSession {
    public static final String PREFS = "user_session";
    public static final String KEY_ACCOUNT = "account";

    /**
     * Process-wide session, set on the first get or by save; both use the class lock.
     */
    private static UserSession instance;

    public final Context context;
    public Account account;

    public UserSession(Context context, Account account) {
        // Only the application context is kept, so the shared session never holds an activity.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    public static synchronized UserSession get(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(KEY_ACCOUNT, "");
            // An empty or missing preference means nobody is logged in, and account stays null.
            Account account = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Account.class);
            instance = new UserSession(context, account);
        }
        return instance;
    }

    /**
     * Logged in while an account is stored and its session cookie has not expired.
     */
    public boolean isLoggedIn() {
        if (account == null || TextUtils.isEmpty(account.id)) {
            return false;
        }
        // An expiry of 0 counts as never expiring; otherwise it is compared with the wall clock in
        // milliseconds.
        return account.cookieExpiresAt == 0 || account.cookieExpiresAt > System.currentTimeMillis();
    }

    /**
     * The stored account; an empty one while nobody is logged in.
     */
    public Account getAccount() {
        if (account == null) {
            // An empty account is created and kept so callers never get null; it is not written
            // until update or save.
            account = new Account();
        }
        return account;
    }

    public String getAvatarUrl() {
        return getAccount().avatar;
    }

    /**
     * Stores this session's account and makes it the app's session.
     */
    public void save() {
        synchronized (UserSession.class) {
            // Replaces the shared instance, so later get calls return this session.
            instance = this;
        }
        update();
    }

    /**
     * Writes the changed account.
     */
    public void update() {
        // apply writes in the background; a null account is stored as "", which get reads as
        // logged out.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT, account == null ? "" : new Gson().toJson(account))
                .apply();
    }

    /**
     * Logs out: the stored account is removed and the session emptied.
     */
    public void clear() {
        account = null;
        // commit writes at once, so the account is gone from storage before this returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT).commit();
    }

    public static class Account {
        public String id;
        public String userName;
        public String account;
        public String nickname;
        public String avatar;
        public String inviteCode;
        public String address;
        public String walletName;
        public boolean nameEditable = true;
        public int points;
        public long countdown;
        public double qkc;
        public double balance;
        public int rewards;
        public int total;
        public int inviteCount;
        public long joinTime;
        public boolean claimed;
        public int checkedIn;
        public int shared;
        public int airdropped;
        public int dappCount;
        public int telegramRedeemed;
        public long cookieExpiresAt;
        public String cookie;
        // set when the points changed here and the server copy should be fetched again
        public int needSync;
        public int earnedPoints;
        // daily and extra tasks: how often done, how often allowed, the points each gives
        public int checkinFinished;
        public int checkinTotal;
        public String checkinPoints;
        public int shareFinished;
        public int shareTotal;
        public String sharePoints;
        public int airdropFinished;
        public int airdropTotal;
        public String airdropPoints;
        public int dappFinished;
        public int dappTotal;
        public String dappPoints;
        public int wealthFinished;
        public int wealthTotal;
        public String wealthPoints;
        public int telegramFinished;
        public int telegramTotal;
        public String telegramPoints;
    }
}
