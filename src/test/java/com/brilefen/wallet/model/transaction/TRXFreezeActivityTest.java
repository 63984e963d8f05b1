/*
 * Runs TRXFreezeActivity for the mnemonic's TRON account against the mock nodes, whose freeze and
 * unfreeze builders answer with the posted body as raw data. Each test fills the form, submits
 * with the password, then decodes the broadcast transaction with Nodes.trxSigned to check that the
 * account signed what was posted to the builder. Setup answers the account query with a 20 TRX
 * balance and refreshes the wallet before each test runs.
 */
package com.brilefen.wallet.model.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.TestWallets;

/** Freezing TRX for bandwidth or energy and unfreezing it, signed with the account's key and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class TRXFreezeActivityTest {
    static final String TRX = TransactionCreateActivityTest.TRX_FROM;

    TransactionCreateActivityTest.Nodes nodes;
    TRXFreezeActivity screen;

    @Before
    public void openScreen() throws Exception {
        TestWallets.closeDatabase();
        nodes = new TransactionCreateActivityTest.Nodes();
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, TRX);
        // 20000000 sun at 10^6 sun per TRX is the 20 TRX shown on the Available label.
        nodes.answers.put("/trx/wallet/getaccount", "{\"balance\": 20000000, \"free_net_usage\": 5000}"); // free bandwidth used up
        nodes.answers.put("/trx/wallet/broadcasthex", "{\"result\": true, \"txid\": \"" + "34".repeat(32) + "\"}");
        screen = Robolectric.buildActivity(TRXFreezeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TRXFreezeActivity.class))
                .setup().get();
        idle();
        // Refreshed after setup so the account answer is loaded before a test reads the balance.
        screen.refreshWallet();
        idle();
    }

    @After
    public void stopNodes() throws Exception {
        nodes.server.shutdown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The transaction broadcast: what the node was asked to build, after checking it is signed by the account. */
    JSONObject broadcast() throws Exception {
        // The last body posted to broadcasthex; its transaction field holds the signed protobuf as
        // hex.
        JSONObject sent = nodes.posted.get("/trx/wallet/broadcasthex");
        assertNotNull("nothing broadcast", sent);
        Object[] signed = TransactionCreateActivityTest.Nodes.trxSigned(sent.getString("transaction"));
        // signed[1] is the address recovered from the signature, so this fails unless the
        // account's key signed it.
        assertEquals(TRX, signed[1]);
        return (JSONObject) signed[0];
    }

    @Test
    public void theAvailableLabelShowsTheBalanceInTrx() {
        assertEquals("Available: 20 TRX", screen.balanceText.getText().toString());
    }

    @Test
    public void freezeForEnergyIsSignedAndBroadcast() throws Exception {
        screen.amountInput.setText("10");
        screen.findViewById(R.id.trx_full_tab).performClick();
        // the password dialog's PasswordManager loads a native library that is not here: this is what it hands on
        screen.submitFreeze("pass1234");
        idle();

        JSONObject freeze = broadcast();
        assertEquals(TRX, freeze.getString("owner_address"));
        // 10 TRX × 10^6 = 10,000,000 sun.
        assertEquals(10_000_000L, freeze.getLong("frozen_balance"));
        assertEquals(3, freeze.getInt("frozen_duration"));
        assertEquals("ENERGY", freeze.getString("resource"));
        // The signed raw data equals the body the app posted to the builder, because the mock
        // builder echoes that body as raw_data_hex.
        assertEquals(freeze.toString(), nodes.posted.get("/trx/wallet/freezebalance").toString());
    }

    @Test
    public void unfreezeOfBandwidthIsSignedAndBroadcast() throws Exception {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The unfreeze request goes to a path ending in "balance" and containing "freeze", which
        // the mock builds just like a freeze.
        screen.findViewById(R.id.bandwidth_tab).performClick();
        screen.submitFreeze("pass1234");
        idle();

        JSONObject unfreeze = broadcast();
        assertEquals(TRX, unfreeze.getString("owner_address"));
        assertEquals("BANDWIDTH", unfreeze.getString("resource"));
    }

    @Test
    public void freezingMoreThanTheBalanceIsRefused() throws Exception {
        // One sun more than the 20 TRX balance.
        screen.amountInput.setText("20.000001");
        screen.findViewById(R.id.freeze_btn).performClick();
        idle();
        assertEquals(screen.getString(2131755732), ShadowToast.getTextOfLatestToast());
        assertFalse(nodes.posted.containsKey("/trx/wallet/freezebalance"));

        // within the balance the freeze goes on: the node builds it to price its bandwidth, and with
        // no free bandwidth left the screen asks before burning TRX for it
        screen.amountInput.setText("19");
        screen.findViewById(R.id.freeze_btn).performClick();
        idle();
        // 19 TRX is posted as 19,000,000 sun.
        assertEquals(19_000_000L, nodes.posted.get("/trx/wallet/freezebalance").getLong("frozen_balance"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
