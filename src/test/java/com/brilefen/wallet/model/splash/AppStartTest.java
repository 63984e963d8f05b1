package com.brilefen.wallet.model.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.model.main.MainActivity;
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
    static MainActivity mainScreen;

    /** The stand-in servers with the data file's state, where every AppConfig server setting points by default. */
    @BeforeClass
    public static void startServers() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(app).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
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

    @Test
    public void theMainScreenShowsTheBalanceOfTheDataFile() {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, "0x9858EfFD232B4033E47d90003D41EC34EcaEda94");
        launch();
        RecyclerView assets = mainScreen.findViewById(R.id.rv_assets);
        assertEquals("1.5", ((TextView) assets.getChildAt(0).findViewById(R.id.tv_asset_balance)).getText().toString());
        // the QuarkChain network's chains, which child accounts and the chain picker offer
        assertEquals("0x8", unnamed.AppPrefs.getChainSize(mainScreen));
    }

    /** The wallet list values the accounts at the market's prices, in the currency chosen in the settings. */
    @Test
    public void theWalletListShowsTheBalancesAtTheMarketsPrices() {
        TestWallets.importMnemonic("pass1234");
        launch();
        unnamed.AppPrefs.setCurrency(mainScreen, "eur");
        mainScreen.walletNameView.performClick();
        WalletManagerActivity list = Robolectric.buildActivity(WalletManagerActivity.class, shadowOf(mainScreen).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.tab_evm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1.5 ETH at the data file's 2934 USD, times its EUR rate 0.92
        assertEquals("Balance ≈ €4048.92", ((TextView) list.findViewById(R.id.header_total)).getText().toString());
    }
}
