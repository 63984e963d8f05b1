/*
 * Robolectric tests of app start-up against a local server that is started once per class on port
 * 8545 from a state file. launch builds the splash screen from the launcher intent and lets two
 * seconds of main-looper time pass. It then builds the main screen from the intent the splash
 * started, keeps that screen in mainScreen, and returns what the main screen opened next, or null.
 * Tests combine launch with wallets imported through TestWallets and check balances and screens
 * filled from the server's state.
 */
package com.brilefen.wallet.model.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.main.WalletBitmapAddressActivity;
import com.brilefen.wallet.model.transaction.TransactionDetailActivity;
import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;
import com.brilefen.wallet.model.wallet.CreateWalletActivity;
import com.brilefen.wallet.model.main.WalletManagerActivity;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.selmedex.qpocket.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import localserver.LocalServer;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static LocalServer servers;
    /**
     * Set by each launch so that tests can inspect the main screen it built.
     */
    static MainActivity mainScreen;

    /** The stand-in servers with the data file's state, where every AppConfig server setting points by default. */
    @BeforeClass
    public static void startServers() throws Exception {
        // One server serves every test in the class and is stopped in stopServers.
        servers = LocalServer.start(8545, new File(LocalServer.STATE_FILE));
        // back from the LeanCloud servers of the test classes that ran before
        unnamed.AppConfig.leanCloudUrl = unnamed.AppConfig.SERVER + "/leancloud";
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    /** Taps the launcher icon and follows the screens the app opens, until one opens nothing new. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Advances the main looper's clock by two seconds so that delayed work from the splash
        // screen runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the previous call.
        Intent main = shadowOf(app).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null when the main screen opened nothing else, which is how the with-wallet case is told
        // apart.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutWalletTheAppOpensHome() {
        Intent next = launch();
        // With no wallet imported, the main screen goes on to the home screen.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAWalletTheAppStaysOnMain() {
        assertNotNull(TestWallets.importMnemonic("pass1234"));
        assertNull(launch());
    }

    @Test
    public void theMainScreenShowsTheBalanceOfTheDataFile() {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        // Makes this address the current account, whose balance comes from the server's state.
        TestWallets.selectAccount(wallet, "0x9858EfFD232B4033E47d90003D41EC34EcaEda94");
        launch();
        RecyclerView assets = mainScreen.findViewById(R.id.rv_assets);
        assertEquals("1.5", ((TextView) assets.getChildAt(0).findViewById(R.id.tv_asset_balance)).getText().toString());
        // the QuarkChain network's chains, which child accounts and the chain picker offer
        assertEquals("0x8", unnamed.AppPrefs.getChainSize(mainScreen));
    }

    /** A new wallet's QKC account lists its coin at 0, whose detail receives at the account's address; funded on two chains, one row sums them. */
    @Test
    public void theQkcAccountListsItsCoinOnceOverAllChains() {
        TestWallets.runRxInline();
        // launch returns the home screen's intent here, because no wallet exists yet.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        home.findViewById(R.id.button_next).performClick();
        CreateWalletActivity create = Robolectric.buildActivity(CreateWalletActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        create.passwordInput.setText("Passw0rd!x");
        create.confirmInput.setText("Passw0rd!x");
        create.findViewById(R.id.button_next).performClick();
        // Wallet creation runs on the looper, and the backup hint is started only after it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        BackupPhraseHintActivity hint = Robolectric.buildActivity(BackupPhraseHintActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        hint.topBar.getRightTextView().performClick(); // skip the backup
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) main.findViewById(R.id.rv_assets)).getChildAt(0);
        assertEquals("qkc", ((TextView) row.findViewById(R.id.tv_asset_symbol)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_asset_balance)).getText().toString());
        row.performClick();
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.receive).performClick();
        WalletBitmapAddressActivity receive = Robolectric.buildActivity(WalletBitmapAddressActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The receive screen shows the new wallet's current address.
        assertEquals(main.wallet.getCurrentAddress(), receive.addressText.getText().toString());

        TestWallets.importMnemonic("pass1234"); // its QKC account holds 125 on chain 0 and 8.5 on chain 1
        // A fresh main screen is built so that it loads the wallet just imported.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.assetAdapter.getItemCount());
        // A single row whose balance is the sum over both chains.
        assertEquals("133.5", ((TextView) ((RecyclerView) main.findViewById(R.id.rv_assets)).getChildAt(0).findViewById(R.id.tv_asset_balance)).getText().toString());
    }

    /** The wallet list values the accounts at the market's prices, in the currency chosen in the settings. */
    @Test
    public void theWalletListShowsTheBalancesAtTheMarketsPrices() {
        TestWallets.importMnemonic("pass1234");
        launch();
        // Set before the list is opened so that the list values balances in euros.
        unnamed.AppPrefs.setCurrency(mainScreen, "eur");
        mainScreen.walletNameView.performClick();
        WalletManagerActivity list = Robolectric.buildActivity(WalletManagerActivity.class, shadowOf(mainScreen).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.tab_evm).performClick();
        // 1.5 × 2934 = 4401 USD, and 4401 × 0.92 = 4048.92, shown with the euro sign.
        shadowOf(Looper.getMainLooper()).idle();
        // 1.5 ETH at the data file's 2934 USD, times its EUR rate 0.92
        assertEquals("Balance ≈ €4048.92", ((TextView) list.findViewById(R.id.header_total)).getText().toString());
    }
}
