/*
 * Robolectric tests that drive the settings area through its activities and the main screen's
 * settings tab. They cover currency and language, the Ethereum network, pattern, mode and
 * fingerprint unlock, the update check, the about screen, the address book and notifications. Each
 * test sets up its own wallet or data through TestWallets and the stores, and the database is
 * closed after each one. Work posted to the main looper runs only when a test calls idle or
 * idleFor, and started activities are read back one at a time through nextStarted. Tests that
 * touch the network point the static AppConfig URLs at a MockWebServer and restore them in a
 * finally block.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.finger.FingerprintDialogFragment;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.splash.SplashActivity;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.model.book.AddressBookActivity;
import com.selmedex.qpocket.model.unlock.UnlockManagerActivity;
import com.selmedex.qpocket.notify.NotifyManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.NotifyLoader;
import unnamed.PatternLockStore;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application for the current test, used to read preferences and started
     * intents.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void inline() {
        // Runs before every test, so it is in place before any activity or fragment is built.
        TestWallets.runRxInline();
    }

    @After
    public void close() {
        // Runs after every test, including failed ones, so the next test's wallet import starts
        // from its own database state.
        TestWallets.closeDatabase();
    }

    static void idle() {
        // Runs every task already due on the paused main looper. Clicks that post fragment
        // transactions or dialog work have no effect until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    SettingFragment openSettings() {
        // A wallet is imported first, with the password the other tests type back, before the main
        // screen is built.
        TestWallets.importMnemonic("pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        // Idling lets the tab switch commit its fragment transaction before settingFragment is
        // read.
        idle();
        return (SettingFragment) main.settingFragment;
    }

    Intent nextStarted() {
        // Each call removes and returns the oldest recorded start, so the calling order has to
        // match the order in which the activities were started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void currencyAndLanguageAreKeptAndTheLanguageApplies() {
        CoinsActivity coins = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        // Choice 1 is stored as the currency code "cny", and the picker finishes itself.
        coins.onCurrencyChosen(1);
        assertEquals("cny", AppPrefs.getCurrency(app));
        assertTrue(coins.isFinishing());

        SettingsLanguagesActivity languages = Robolectric.buildActivity(SettingsLanguagesActivity.class).setup().get();
        // Choice 2 stores "zh-CN" and restarts from SplashActivity with FLAG_ACTIVITY_CLEAR_TASK,
        // which rebuilds the whole stack in the new language.
        languages.onLanguageChosen(2);
        assertEquals("zh-CN", AppPrefs.getLanguage(app));
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // screens opened from now on speak the chosen language
        CoinsActivity again = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        assertEquals(java.util.Locale.SIMPLIFIED_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void switchingTheEthereumNetworkKeepsItAndResyncsFromTheNode() throws Exception {
        MockWebServer node = new MockWebServer();
        node.enqueue(new MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"0x0\"}"));
        node.start();
        String configured = AppConfig.rpcUrl;
        // AppConfig is static and shared by all tests, so the node URL is swapped only inside try
        // and put back in finally.
        AppConfig.rpcUrl = node.url("/").toString();
        try {
            // Selecting this account makes the settings fragment treat the current account as type
            // 2, which the assertion below checks first.
            TestWallets.selectAccount(TestWallets.importMnemonic("pass1234"), "0x9858effd232b4033e47d90003d41ec34ecaeda94");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tab_settings).performClick();
            idle();
            SettingFragment settings = (SettingFragment) main.settingFragment;
            assertEquals(2, settings.accountType);
            settings.showNetworkDialog();
            // Item 1 of the network list is the one that stores chain id 3 in both the preferences
            // and AppConfig.
            settings.networkChoiceDialog.listView.performItemClick(null, 1, 1);
            idle();
            assertEquals(3, AppPrefs.getChainId(app));
            assertEquals(3, AppConfig.chainId);
            // the balance of the current account is read again from the configured node
            assertTrue(node.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("eth_getBalance"));
        } finally {
            AppConfig.rpcUrl = configured;
            node.shutdown();
        }
    }

    @Test
    public void aPatternIsSetTwiceThenAskedAtLaunchAfterTheTimeout() {
        // The pattern is four cells long; the three-cell try below is rejected as too short.
        List<Integer> pattern = List.of(0, 1, 2, 5);
        // from the settings' unlock row: its screen asks for a pattern first, and tapping that sets one
        TestWallets.resetTapGuard();
        // Row 1 is the unlock row. The screen it starts is built from that recorded intent, so the
        // next step sees the same extras.
        openSettings().onMainItemClick(1);
        UnlockManagerActivity ask = Robolectric.buildActivity(UnlockManagerActivity.class, nextStarted()).setup().get();
        ask.thirdOption.findViewById(R.id.info).performClick();
        LockPatternActivity set = Robolectric.buildActivity(LockPatternActivity.class, nextStarted()).setup().get();
        set.onPattern(List.of(0, 1, 2));
        assertEquals(set.getString(R.string.lock_pattern_too_short), set.hintText.getText().toString());
        set.onPattern(pattern);
        // The second entry differs from the first, so the confirmation fails and nothing is saved.
        set.onPattern(List.of(0, 1, 2, 4));
        assertFalse(new PatternLockStore(app).hasPattern());
        set.onPattern(pattern);
        // Entering the same pattern twice saves it, finishes the screen and turns unlock on,
        // without locking the app at once.
        set.onPattern(pattern);
        assertTrue(set.isFinishing());
        assertTrue(AppPrefs.isUnlockEnabled(app));
        assertFalse(MainApplication.isLockNeeded());

        // the unlock screen offers the modes; the second one is kept
        UnlockManagerActivity modes = Robolectric.buildActivity(UnlockManagerActivity.class).setup().get();
        // Mode 100 is the default; tapping the second option stores 101.
        assertEquals(100, AppPrefs.getUnlockMode(app));
        modes.secondOption.performClick();
        assertEquals(101, AppPrefs.getUnlockMode(app));
        modes.firstOption.performClick();

        // The clock is moved 1 second past LOCK_TIMEOUT_MS, which is enough to make a lock
        // necessary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainApplication.LOCK_TIMEOUT_MS + 1000));
        assertTrue(MainApplication.isLockNeeded());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Two seconds of idling lets the splash screen move on and start its next screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the unlock screen is stacked over the main screen
        Intent unlockIntent = nextStarted();
        assertEquals(LockPatternActivity.class.getName(), unlockIntent.getComponent().getClassName());
        // The pattern screen is recorded before the main screen, so the two nextStarted calls must
        // come in this order.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        LockPatternActivity unlock = Robolectric.buildActivity(LockPatternActivity.class, unlockIntent).setup().get();
        // A wrong pattern leaves the unlock screen open; the right one then finishes it with
        // RESULT_OK and clears the lock.
        unlock.onPattern(List.of(3, 4, 5, 8));
        assertFalse(unlock.isFinishing());
        unlock.onPattern(pattern);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertFalse(MainApplication.isLockNeeded());
    }

    @Test
    public void aRecognisedFingerTurnsFingerprintUnlockOn() {
        new PatternLockStore(app).savePattern("hash");
        // The shadow fingerprint manager reports hardware and one enrolled finger, so the toggle
        // leads to the fingerprint dialog.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        SettingFragment settings = openSettings();
        settings.mainAdapter.onFingerprintToggled(true);
        idle();
        // The dialog fragment is looked up by the tag it was added under, before authentication is
        // simulated.
        FingerprintDialogFragment dialog = (FingerprintDialogFragment) settings.requireFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_TAG");
        assertNotNull(dialog);
        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(AppPrefs.isFingerprintEnabled(app));
        // Either state passes, because the dialog may still be in the middle of removal when the
        // looper goes idle.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void backingOutOfTheUpdateDialogHidesTheLoadingView() throws Exception {
        MockWebServer server = new MockWebServer();
        // 999999 is above the installed version code, so checkForUpdate offers the download dialog
        // instead of reporting no update at once.
        server.enqueue(new MockResponse().setBody("{\"versionCode\":999999,\"versionName\":\"9.9.9\",\"url\":\"https://example.com/app.apk\"}"));
        server.start();
        String configured = AppConfig.updateUrl;
        AppConfig.updateUrl = server.url("/app/version").toString();
        try {
            SettingFragment settings = openSettings();
            TestWallets.resetTapGuard();
            RecyclerView rows = settings.requireView().findViewById(R.id.recyclerView_settings);
            // The first row of the settings list starts the update check.
            rows.getChildAt(0).performClick();
            idle();
            // Cancelling the dialog goes through the cancel listener set in checkForUpdate, which
            // calls onNoUpdate, and the loading view must then be hidden.
            ShadowDialog.getLatestDialog().cancel();
            idle();
            assertEquals(View.GONE, settings.loadingView.getVisibility());
        } finally {
            AppConfig.updateUrl = configured;
            server.shutdown();
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SettingsAboutActivity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        assertEquals("QPocket 5.0.0", about.versionText.getText().toString());
    }

    @Test
    public void addressBookAddsRenamesAndHandsBackAnAddress() {
        // Type 2 opens the book for Ethereum addresses.
        Intent intent = new Intent(app, AddressBookActivity.class).putExtra(AddressBookActivity.EXTRA_TYPE, 2);
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        String address = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94";
        // The same address is added twice under two names, and the second add renames the single
        // entry.
        for (String name : new String[]{"Alice", "Bob"}) {
            book.showAddDialog();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.address_book_input_name)).setText(name);
            ((EditText) dialog.findViewById(R.id.address_book_input_address)).setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(1, book.adapter.getData().size());
        assertEquals("Bob", book.adapter.getData().get(0).getName());
        assertEquals(View.GONE, book.emptyView.getVisibility());

        book.onPick(book.adapter.getData().get(0));
        // The picked entry is handed back under "account_address" with the address exactly as it
        // was typed, mixed case included.
        assertEquals(address, shadowOf(book).getResultIntent().getStringExtra("account_address"));
    }

    static QWNotify notify(String key) {
        // Builds an unread receive notification; only the key differs between the ones a test
        // saves.
        QWNotify notify = new QWNotify();
        notify.key = key;
        notify.type = "receive";
        notify.coinType = "qkc";
        notify.body = "1 QKC";
        notify.timestamp = "1700000000";
        return notify;
    }

    @Test
    public void notificationsAreListedAndTheOpenedOneIsRead() {
        NotifyLoader loader = new NotifyLoader(app);
        loader.save(notify("a"));
        loader.save(notify("b"));
        assertEquals(2, loader.countUnread());

        // Opening the list with notification "b" marks it read, so the unread count drops from 2
        // to 1 while both stay listed.
        Intent intent = new Intent(app, NotifyManagerActivity.class).putExtra("notify", notify("b"));
        NotifyManagerActivity list = Robolectric.buildActivity(NotifyManagerActivity.class, intent).setup().get();
        idle();
        assertEquals(2, list.adapter.getData().size());
        assertEquals(1, loader.countUnread());
        // Marking the remaining list entry read brings the unread count to 0.
        list.viewModel.markRead(list.adapter.getData().get(1));
        idle();
        assertEquals(0, loader.countUnread());
    }
}
