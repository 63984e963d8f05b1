package com.selmedex.qpocket;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.avos.avoscloud.AVOSCloud;

import java.math.BigInteger;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.AppPrefs;

/**
 * Builds the object graph at start and hands out the injector that the screens use.
 */
public class MainApplication extends Application implements HasAndroidInjector {
    /** How long the app stays unlocked after the user last proved who they are. */
    public static final long LOCK_TIMEOUT_MS = 5 * 60 * 1000;

    public static MainApplication instance;

    public DispatchingAndroidInjector<Object> injector;
    public long unlockedAt = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first so the static accessors work for the rest of startup; it is null
        // before onCreate.
        instance = this;
        AVOSCloud.setServer(AppConfig.leanCloudUrl);
        initInjector();
    }

    /** Takes the chosen networks from the preferences, then builds the graph on them. */
    public final void initInjector() {
        AppConfig.chainId = AppPrefs.getChainId(this);
        AppConfig.networkId = BigInteger.valueOf(AppPrefs.getNetworkId(this));
        AppConfig.qrSize = AppConfig.networkId.intValue();
        // Each call builds a new graph and injects it, replacing injector.
        AppComponent.builder().application(this).build().inject(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** True on a fresh start and once the unlock has timed out. */
    public static boolean isLockNeeded() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. If unlocked
        // at 1,000,000 ms, a lock is needed after 1,300,000. -1 means never unlocked.
        return instance.unlockedAt < 0 || SystemClock.elapsedRealtime() - instance.unlockedAt > LOCK_TIMEOUT_MS;
    }

    public final void refreshLock() {
        // Restarts the five-minute window from now.
        unlockedAt = SystemClock.elapsedRealtime();
    }

    /** The RPC clients read the chain when they are built, so the graph is built anew on the new one. */
    public static void onEthereumNetworkChanged() {
        instance.initInjector();
    }

    public static void onBrilefenNetworkChanged() {
        // Rebuilt the same way, so the clients pick up the new network.
        instance.initInjector();
    }
}
