/*
 * Drives CaptureActivity by handing scanned text to onScanQRCodeSuccess and reading which
 * activity, if any, it started. Addresses and payment URIs of the scanner's chain open
 * TransactionCreateActivity with the address and amount. Text of another chain, or text without an
 * address, leaves the scanner open. A URI for another network asks first and switches the chain on
 * confirm, and a scan for result returns the address instead. A cold-mode wallet's main screen is
 * also checked to open CaptureSignActivity.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brilefen.wallet.R;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.selmedex.qpocket.model.wallet.CaptureSignActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * An ETH-form address and a QKC-form address, used both as scan input and as expected extras.
     */
    static final String ETH = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94";
    static final String QKC = "0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750";

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        TestWallets.closeDatabase();
    }

    /**
     * In these tests, account type 2 scans ETH addresses and type 1 scans QKC ones.
     */
    CaptureActivity scanner(int accountType) {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("key_account_type", accountType);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** What the scanner opened for the text, or null when it stayed. */
    Intent scan(CaptureActivity scanner, String text) {
        scanner.onScanQRCodeSuccess(text);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started since the last call, which the tests read as the
        // scanner staying put.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onAColdWalletTheMainScreenOpensTheSigningScanner() {
        // Cold mode is set before MainActivity is built, so the screen shows the sign button.
        AppPrefs.enableColdMode(app);
        TestWallets.importMnemonic("pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sign = main.findViewById(R.id.btn_cold_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureSignActivity.class.getName(), intent.getComponent().getClassName());
        CaptureSignActivity signer = Robolectric.buildActivity(CaptureSignActivity.class, intent).setup().get();
        // The signer starts in its coin type flow and uses the imported wallet's QKC address.
        assertTrue(signer.coinTypeFlow);
        assertEquals(QKC, signer.wallet.getCurrentAddress());
    }

    @Test
    public void anAddressOrPaymentUriOpensTheTransfer() {
        Intent plain = scan(scanner(2), ETH);
        assertEquals(TransactionCreateActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(ETH, plain.getStringExtra("wallet_address"));

        // The amount query parameter becomes the key_balance extra, kept as text.
        Intent payment = scan(scanner(2), "ethereum:" + ETH + "?amount=1.5");
        assertEquals(ETH, payment.getStringExtra("wallet_address"));
        assertEquals("1.5", payment.getStringExtra("key_balance"));

        // The QKC scanner reads the same URI form under its own scheme.
        Intent qkc = scan(scanner(1), "brilefen:" + QKC + "?amount=2");
        assertEquals(QKC, qkc.getStringExtra("wallet_address"));
        assertEquals("2", qkc.getStringExtra("key_balance"));
    }

    @Test
    public void textOfAnotherChainOrNoAddressStaysOnTheScanner() {
        CaptureActivity eth = scanner(2);
        // A truncated address is not an address, and a QKC URI on the ETH scanner belongs to
        // another chain, so neither starts anything.
        assertNull(scan(eth, QKC.substring(0, 10)));
        assertNull(scan(eth, "brilefen:" + QKC));
        // Network 77 is refused outright, unlike network 3 in the next test, which prompts.
        assertNull(scan(eth, "ethereum:" + ETH + "?networkId=77&amount=1"));
        assertFalse(eth.isFinishing());
    }

    @Test
    public void aUriOnAnotherNetworkSwitchesTheNetworkOnConfirm() {
        // The test starts on chain 1, so networkId 3 is another network.
        assertEquals(1, AppConfig.chainId);
        CaptureActivity eth = scanner(2);
        // Nothing starts until the user confirms the switch in the dialog.
        assertNull(scan(eth, "ethereum:" + ETH + "?networkId=3&amount=2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming saves the chain id and updates the live config, then opens the transfer with
        // the URI's address and amount.
        assertEquals(3, AppPrefs.getChainId(app));
        assertEquals(3, AppConfig.chainId);
        Intent transfer = shadowOf(app).getNextStartedActivity();
        assertEquals(ETH, transfer.getStringExtra("wallet_address"));
        assertEquals("2", transfer.getStringExtra("key_balance"));
    }

    @Test
    public void aScanForResultHandsTheAddressBack() {
        // With the scan-only and for-result extras, the scanner returns the address to its caller
        // rather than opening a transfer.
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("key_account_type", 2)
                .putExtra("key_capture_only_scan", true).putExtra("key_capture_for_result", true);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        assertNull(scan(scanner, "ethereum:" + ETH + "?amount=3"));
        // The scanner finishes with RESULT_OK and hands back the address as the wallet_address
        // extra.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(ETH, shadowOf(scanner).getResultIntent().getStringExtra("wallet_address"));
    }
}
