/*
 * Gives every screen shared setup. It applies the stored language before the context is attached,
 * styles the status bar, inflates the subclass layout, finds the optional top bar, then hands
 * control to initData. Page views go to two analytics trackers on resume and pause. They use
 * pageName when it is set, otherwise the title resource text. Subclasses supply the layout, title
 * and data setup through the abstract methods.
 */
package com.brilefen.wallet.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selmedex.qpocket.R;
import com.selmedex.qpocket.view.TopBarView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.PushAgent;

import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.CacheCleaner;

public abstract class BaseActivity extends AppCompatActivity {

    public TopBarView topBar;

    @Override
    public void attachBaseContext(Context newBase) {
        String locale = AppPrefs.getLanguage(newBase);
        // With "auto" the locale is reset through CacheCleaner and the unwrapped context is
        // attached; any other stored value is applied by wrapping the base context with it.
        if ("auto".equals(locale)) {
            CacheCleaner.resetLocale(newBase);
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(CacheCleaner.wrapLocale(newBase, locale));
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks the platform dimension up by name at runtime; an identifier of 0 means not found,
        // and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public abstract int getTitleRes();

    public final String getPageTitle() {
        // A title resource of 0 yields an empty string, which makes the analytics hooks skip
        // reporting unless pageName is set.
        return getTitleRes() == 0 ? "" : getResources().getString(getTitleRes());
    }

    public void setStatusBarStyle() {
        // Only on API 23 and above, where the light status bar flag exists. Layout extends under
        // the status and navigation bars, and dark icons are drawn on a white status bar. Older
        // devices keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * 布局文件id
     */
    public abstract int getLayoutId();

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window flags are set before any
        // content exists.
        setStatusBarStyle();
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips setContentView, so the R.id.topBar lookup below finds nothing
        // unless content was set elsewhere.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());

        View view = findViewById(R.id.topBar);
        // topBar is assigned only when the found view is a TopBarView; otherwise it stays null.
        if (view instanceof TopBarView) {
            topBar = (TopBarView) view;
        }

        initData(savedInstanceState);

        // Checked after initData, so a top bar that initData assigns also gets finish() as its
        // back action.
        if (topBar != null)
            topBar.setBackClickListener(v -> finish());

        if (AppConfig.pushEnabled)
            PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Optional analytics name; when null or empty, the title text from getTitleRes is used
     * instead.
     */
    public String pageName;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Chooses the name the same way as onResume, so each page start reported there has a
        // matching page end here.
        if (!TextUtils.isEmpty(pageName)) {
            TCAgent.onPageEnd(this, pageName);
            AnalyticsTracker.onPageEnd(pageName);
        } else {
            String pageName = getPageTitle();
            if (!TextUtils.isEmpty(pageName)) {
                TCAgent.onPageEnd(this, pageName);
                AnalyticsTracker.onPageEnd(pageName);
            }
        }
        AnalyticsTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pageName)) {
            TCAgent.onPageStart(this, pageName);
            AnalyticsTracker.onPageStart(pageName);
        } else {
            String pageName = getPageTitle();
            if (!TextUtils.isEmpty(pageName)) {
                TCAgent.onPageStart(this, pageName);
                AnalyticsTracker.onPageStart(pageName);
            }
        }
        AnalyticsTracker.onResume(this);
    }
}
