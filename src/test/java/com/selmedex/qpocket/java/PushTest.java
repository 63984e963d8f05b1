/*
 * Drives the push path under Robolectric. A Firebase message is stored as an unread notification
 * and shown, and a tap goes through MiPushActivity. Depending on the static AppConfig flags, that
 * tap opens the notification list over the main screen or behind the lock screen. A new Firebase
 * token is sent, with the wallet's addresses, to a MockWebServer that AppConfig.baseUrl is pointed
 * at. The tests share those static flags and the test database, so each test resets the flags
 * first and closes the database afterwards.
 */
package com.selmedex.qpocket.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.selmedex.qpocket.notify.NotifyManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.NotifyLoader;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void coldStart() {
        TestWallets.runRxInline();
        // These static flags survive between tests; clearing them makes each test start with the
        // app not running, no lock and no held-back notification.
        AppConfig.appStarted = false;
        AppConfig.needLock = false;
        AppConfig.pendingNotify = null;
    }

    @After
    public void close() {
        TestWallets.closeDatabase();
    }

    Intent nextStarted() {
        // Takes the next recorded activity start, or null when none is left; the tests use null to
        // prove that nothing else was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aFirebaseMessageIsStoredShownAndItsTapOpensTheApp() {
        Bundle data = new Bundle();
        data.putString("guid", "tx-1");
        data.putString("type", "transaction");
        data.putString("coinType", "eth");
        data.putString("transaction", "received 1 ETH");
        data.putString("timestamp", "1700000000");
        data.putString("title", "Received");
        data.putString("body", "1 ETH");
        // setupService creates the service before onMessageReceived is called on it with a message
        // built from the data bundle.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The message is stored as one unread notification, and that count is what the list screen
        // later brings to zero.
        assertEquals(1, new NotifyLoader(app).countUnread());

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Received", shadowOf(shown.get(0)).getContentTitle());
        // The content intent is a PendingIntent, and its saved intent shows that the tap goes to
        // MiPushActivity.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MiPushActivity.class.getName(), tap.getComponent().getClassName());

        // the app is not running: the main screen opens, then the notification list over it
        Robolectric.buildActivity(MiPushActivity.class, tap).setup();
        // Advancing the main looper by 1300 ms lets any starts that the activity posts with a
        // delay run; a plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent list = nextStarted();
        assertEquals(NotifyManagerActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The list receives the stored QWNotify as the parcelable extra notify, keyed by the
        // message's guid.
        QWNotify opened = list.getParcelableExtra("notify");
        assertEquals("tx-1", opened.getKey());
        Robolectric.buildActivity(NotifyManagerActivity.class, list).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the list with that notification marks it read, so the unread count drops from 1
        // to 0.
        assertEquals(0, new NotifyLoader(app).countUnread());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheWalletAddresses() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The configured URL is saved and restored in the finally block, so later tests still see
        // it even when an assertion here fails.
        String configured = AppConfig.baseUrl;
        AppConfig.baseUrl = server.url("/").toString();
        try {
            TestWallets.importMnemonic("pass1234");
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
            // Waits at most 5 seconds; if no request arrives, this returns null and the next line
            // fails.
            RecordedRequest register = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/push/register", register.getPath());
            JSONObject body = new JSONObject(register.getBody().readUtf8());
            assertEquals("token-1", body.getString("token"));
            // Lower-casing the address array makes the check ignore the case of the address's hex
            // letters.
            assertTrue(body.getJSONArray("addresses").toString().toLowerCase().contains("0x9858effd232b4033e47d90003d41ec34ecaeda94"));
        } finally {
            AppConfig.baseUrl = configured;
            server.shutdown();
        }
    }

    @Test
    public void aPushTappedWithoutAPatternOpensNoLockScreen() {
        // The app counts as already running, so no main screen is started under the list.
        AppConfig.appStarted = true;
        Intent tap = new Intent(app, MiPushActivity.class)
                .putExtra("body", "{\"extra\":{\"guid\":\"tx-3\",\"type\":\"transaction\",\"coinType\":\"qkc\"}}");
        Robolectric.buildActivity(MiPushActivity.class, tap).setup();
        assertEquals(NotifyManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // needLock is still false from the reset, so no lock screen follows the list.
        assertNull(nextStarted());
    }

    @Test
    public void aMeizuPushOpensTheAppAfterTheUnlockWhenLocked() throws Exception {
        AppConfig.appStarted = true;
        AppConfig.needLock = true;
        // This receiver reads the JSON under message instead of body.
        Intent push = new Intent("com.meizu.flyme.push.intent.MESSAGE")
                .putExtra("message", "{\"extra\":{\"guid\":\"tx-2\",\"type\":\"transaction\",\"coinType\":\"qkc\"}}");
        new MeizuLocalPushReceiver().onReceive(app, push);
        Intent click = nextStarted();
        // The click intent is resolved through the package manager, which shows it reaches
        // MiPushActivity even if it names no component.
        assertEquals(MiPushActivity.class.getName(), app.getPackageManager().resolveActivity(click, 0).activityInfo.name);

        Robolectric.buildActivity(MiPushActivity.class, click).setup();
        // stored as read, since it was tapped
        assertEquals(1, new NotifyLoader(app).dao.queryForEq("key", "tx-2").size());
        assertEquals(0, new NotifyLoader(app).countUnread());
        Intent lock = nextStarted();
        // With needLock set, the tap opens the lock screen alone; the notification is held back
        // until the unlock, as the checks that follow show.
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        assertNull(nextStarted());

        // no pattern is stored, so the lock screen lets the user in and then opens the notification
        Robolectric.buildActivity(LockPatternActivity.class, lock).setup();
        Intent list = nextStarted();
        assertEquals(NotifyManagerActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("tx-2", ((QWNotify) list.getParcelableExtra("notify")).getKey());
        // After the unlock the held-back notification is consumed and the lock flag is cleared, so
        // a later tap would not show the lock screen again.
        assertTrue(AppConfig.pendingNotify == null && !AppConfig.needLock);
    }
}
