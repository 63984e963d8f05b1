/*
 * Shows a splash screen that, 1500 ms after each resume, opens MainActivity and finishes itself.
 * It then hands any "notify" extra to NotifyHelper and may start the pattern unlock screen,
 * depending on stored preferences. The delay is posted through a static Handler that holds the
 * activity only weakly, and onPause removes the pending message so navigation fires only while the
 * activity stays resumed. onCreate injects the factory before building SplashViewModel, whose
 * constructor starts a wallet load and a balance sync.
 */
package com.brilefen.wallet.model.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.splash.viewmodel.SplashViewModel;
import com.brilefen.wallet.model.splash.viewmodel.SplashViewModelFactory;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import unnamed.AppPrefs;
import unnamed.AppConfig;
import unnamed.ActivityInjector;
import unnamed.NotifyHelper;
import unnamed.PatternLockStore;

public class SplashActivity extends BaseActivity {

    /**
     * Message code for the delayed navigation; onResume posts it and onPause removes it.
     */
    private static final int MESSAGE_HIDE_SPLASH = 100;

    /**
     * Filled by ActivityInjector.inject in onCreate; it must be set before the ViewModelProvider
     * lookup there.
     */
    @Inject
    public SplashViewModelFactory viewModelFactory;


    /**
     * The handler keeps only a weak reference, so a pending delayed message does not keep a
     * finished activity alive.
     */
    public Handler handler = new ActivityHandler(SplashActivity.this);
    // 用弱引用持有 Activity 实例
    public static class ActivityHandler extends Handler {
        public WeakReference<SplashActivity> activityRef;

        public ActivityHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped and no navigation
            // happens.
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                // 在这里处理逻辑，可以直接调用 activity 的方法
                SplashActivity.forwardMessage(activity, msg);
            }
        }
    }

    @Override
    public void setStatusBarStyle() {
        // Below API 23 the window styling is left unchanged here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            // Translucent bar flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added,
            // or the bar colours set below have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Content is laid out behind the status and navigation bars, while the bars themselves
            // are painted black.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that viewModelFactory is non-null by the time
        // the ViewModel is requested below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);


        // A launcher MAIN intent arriving when this is not the task root means the app is already
        // running. Finishing here returns the user to the existing task, and other intents, such
        // as ones with extras from a notification, continue normally.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

        // The returned model is not kept. Creating it is what starts its wallet load and balance
        // sync, and the provider retains it across configuration changes.
        SplashViewModel model = new ViewModelProvider(this, viewModelFactory).get(SplashViewModel.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving before the 1500 ms delay ends cancels navigation; the next onResume posts a
        // fresh delay.
        handler.removeMessages(MESSAGE_HIDE_SPLASH);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SPLASH, 1500);
    }

    /**
     * Any other message code is ignored.
     */
    public final void handleSplashMessage(Message msg) {
        if (msg.what == MESSAGE_HIDE_SPLASH) {
            navigateToMain();
        }
    }

    /**
     * Static bridge that ActivityHandler uses to reach the activity it references weakly.
     */
    public static void forwardMessage(SplashActivity activity, Message msg) {
        activity.handleSplashMessage(msg);
    }

    /**
     * MainActivity is started and the splash finished first, so any notification screen or unlock
     * screen started afterwards opens above MainActivity.
     */
    public final void navigateToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // handle push notify intent
        if (getIntent() != null) {
            // Parcelable extra under the key "notify"; it is absent on a normal launcher start,
            // and then nothing is opened.
            QWNotify notify = getIntent().getParcelableExtra("notify");
            if (notify != null) {
                NotifyHelper.openNotify(this, notify, false);
            }
        }
        // Only unlock modes 101 and 100 lead to any lock handling; every other stored value skips
        // it entirely.
        int passwordType = AppPrefs.getUnlockMode(SplashActivity.this.getApplicationContext());
        if (passwordType == 101 || passwordType == 100) {
            // For mode 101, restore wallet types 1002 and 1004 get the same pattern check as mode
            // 100. Any other type launches nothing here and only sets AppConfig.needPasswordCheck.
            if (passwordType == 101) {
                int restoreWalletType = AppPrefs.getRestoreWalletType(SplashActivity.this.getApplicationContext());
                if (restoreWalletType == 1002 || restoreWalletType == 1004) {
                    // All three conditions must hold: unlock enabled in prefs, a stored pattern,
                    // and MainApplication reporting a lock is needed. Short-circuiting means no
                    // PatternLockStore is built when unlock is disabled.
                    if (AppPrefs.isUnlockEnabled(SplashActivity.this.getApplicationContext())
                            && new PatternLockStore(SplashActivity.this.getApplicationContext()).hasPattern() && MainApplication.isLockNeeded()) {
                        LockPatternActivity.startUnlock(this);
                    }
                } else {
                    AppConfig.needPasswordCheck = true;
                }
            } else {
                if (AppPrefs.isUnlockEnabled(SplashActivity.this.getApplicationContext())
                        && new PatternLockStore(SplashActivity.this.getApplicationContext()).hasPattern() && MainApplication.isLockNeeded()) {
                    LockPatternActivity.startUnlock(this);
                }
            }
        }
    }
}
