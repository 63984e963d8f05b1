package com.brilefen.wallet.model.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Taps the launcher icon and follows the screens the app opens, until one opens nothing new. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutWalletTheAppOpensHome() {
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAWalletTheAppStaysOnMain() {
        assertNotNull(TestWallets.importMnemonic("pass1234"));
        assertNull(launch());
    }
}
