/*
 * Activity that receives a push notification and routes it. It gets the notification either from a
 * JSON message body (onMessage) or from the "gp_notify" parcelable extra (onCreate). If the app
 * has started, it finishes itself and either parks the notification while the lock screen opens or
 * shows it directly. Otherwise it hands the notification to a handler, which after a delay opens
 * the main screen with it. Static flags in AppConfig decide the path, and notifications parsed
 * from a body are saved and announced on EventBus before they are routed.
 */
package com.selmedex.qpocket.java;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.rx.NotifyChangeEvent;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;
import com.umeng.message.UmengNotifyClickActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotifyLoader;
import unnamed.AppPrefs;
import unnamed.NotifyHelper;
import unnamed.AppConfig;
import unnamed.PatternLockStore;

public class MiPushActivity extends UmengNotifyClickActivity {
    public MiPushHandler handler;

    public MiPushActivity() {
        handler = new MiPushHandler(this);
    }

    /**
     * Static entry point that the handler uses to reach the instance method on the activity it
     * holds.
     */
    public static void dispatchNotify(MiPushActivity mipush, QWNotify gpNotify) {
        mipush.openMainWithNotify(gpNotify);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // parseNotify always returns an object, even when parsing fails, in which case only the
        // fields set before the failure are filled.
        String body = intent.getStringExtra("body");
        QWNotify gpNotify = parseNotify(body);
        handleNotify(gpNotify);
    }

    public final void handleNotify(QWNotify gpNotify) {
        if (AppConfig.appStarted) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            if (AppConfig.needLock) {
                // The notification is parked in the shared AppConfig slot instead of being shown
                // here; only the pattern lock screen is launched.
                AppConfig.pendingNotify = gpNotify;
                LockPatternActivity.launch(this);
            } else {
                NotifyHelper.show(this, gpNotify, false);
                // After showing the notification directly, the lock screen may still be opened on
                // top, subject to the checks in lockIfNeeded.
                lockIfNeeded();
            }
        } else {
            // app not started yet, retry later
            Message msg = handler.obtainMessage();
            // The retry after 1200 ms goes through dispatchNotify to openMainWithNotify, which
            // does not check appStarted again but sets it itself.
            msg.obj = gpNotify;
            handler.sendMessageDelayed(msg, 1200);
        }
    }

    public final void openMainWithNotify(QWNotify gpNotify) {
        // Setting the flag here makes later notifications take the direct path in handleNotify.
        AppConfig.appStarted = true;

        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
        NotifyHelper.show(this, gpNotify, false);
        lockIfNeeded();
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void setStatusBarTransparent() {
        // The window changes apply only on API 23 and later; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF000000);
            window.setNavigationBarColor(0xFF000000);
        }
    }

    public final void lockIfNeeded() {
        int oldType = AppPrefs.getUnlockMode(getApplicationContext());
        // Only unlock modes 100 and 101 can trigger the lock; the pattern screen opens only when
        // unlock is enabled, a pattern is stored and MainApplication reports that a lock is
        // needed.
        if (oldType == 101 || oldType == 100) {
            if (AppPrefs.isUnlockEnabled(getApplicationContext())) {
                PatternLockStore patternLockStore = new PatternLockStore(getApplicationContext());
                if (patternLockStore.hasPattern() && MainApplication.isLockNeeded()) {
                    LockPatternActivity.launch(this);
                }
            }
        }
    }

    /**
     * A malformed body or a missing "extra" object throws JSONException, which is printed and
     * swallowed, so nothing is saved and no event is posted.
     */
    public final QWNotify parseNotify(String body) {
        QWNotify gpNotify = new QWNotify();
        try {
            JSONObject objData = new JSONObject(body);
            JSONObject extData = objData.getJSONObject("extra");
            if (extData.has("guid")) {
                gpNotify.setKey(extData.getString("guid"));
            }
            if (extData.has("type")) {
                gpNotify.setType(extData.getString("type"));
            }
            if (extData.has("coinType")) {
                gpNotify.setCoinType(extData.getString("coinType"));
            }
            if (extData.has("transaction")) {
                gpNotify.setBody(extData.getString("transaction"));
            }
            if (extData.has("timestamp")) {
                gpNotify.setTimestamp(extData.getString("timestamp"));
            }
            // Saved already marked read, unlike the Firebase service path, which saves without
            // setting this flag.
            gpNotify.setRead(true);

            NotifyLoader txModifiedLoader = new NotifyLoader(getApplicationContext());
            txModifiedLoader.save(gpNotify);

            // Tells subscribers that the stored notifications changed; the event carries an empty
            // string.
            EventBus.getDefault().post(new NotifyChangeEvent(""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gpNotify;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and before the content view is set.
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);

        Intent intent = getIntent();
        if (intent != null) {
            // MyFirebaseMessagingService attaches its notification under this same key in the tap
            // intent.
            QWNotify data = intent.getParcelableExtra("gp_notify");
            if (data != null) {
                handleNotify(data);
            }
        }
    }

    public static class MiPushHandler extends Handler {

        /**
         * The activity is held weakly so that a pending delayed message does not keep it alive; if
         * it has been collected, the message is dropped.
         */
        public WeakReference<MiPushActivity> activityRef;

        public MiPushHandler(MiPushActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MiPushActivity activity = activityRef.get();
            if (activity != null) {
                dispatchNotify(activity, (QWNotify) msg.obj);
            }
        }
    }
}
