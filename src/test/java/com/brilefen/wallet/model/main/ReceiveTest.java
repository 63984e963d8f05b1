/*
 * Checks the receive flow under Robolectric: what WalletBitmapAddressActivity shows and encodes in
 * its QR image, and how BitCoinReceiveAddressActivity adds and picks BTC receive addresses. Every
 * test imports the same mnemonic through TestWallets; walletOn also makes a given address the
 * selected and current account. openReceive builds the receive screen from an intent and idles the
 * main looper so its rendering finishes before the QR image is decoded. Screens are reached either
 * by a hand-built intent or by clicking a button on another screen and opening the intent it
 * started. The test database is closed after each test.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.transaction.TransactionDetailActivity;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.btc.receive.BitCoinReceiveAddressActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountLoader;
import unnamed.TestWallets;
import unnamed.TokenDao;

/** Receive: the address and its QR code, and the BTC receive addresses derived from the account's extended key. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    /** BIP49 m/49'/0'/0'/0/1 of the test mnemonic (checked with an independent BIP32 script). */
    static final String SEGWIT_CHILD_1 = "3LtMnn87fqUeHBUG414p9CWwnoV6E2pNKS";

    /**
     * Runs after each test so the next import starts on a closed database.
     */
    @After
    public void closeDatabase() {
        TestWallets.closeDatabase();
    }

    static QWWallet walletOn(String address) {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        // selectAccount changes the stored selection and setCurrentAddress changes this wallet
        // object, which the tests then put into intents.
        TestWallets.selectAccount(wallet, address);
        wallet.setCurrentAddress(address);
        return wallet;
    }

    static WalletBitmapAddressActivity openReceive(Intent intent) {
        // setup() brings the screen to resumed; the idle lets posted work, such as drawing the QR,
        // finish before the caller reads it.
        WalletBitmapAddressActivity activity = Robolectric.buildActivity(WalletBitmapAddressActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theQrCodeHoldsTheShownAddress() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletBitmapAddressActivity.class)
                .putExtra("key_wallet", wallet);
        WalletBitmapAddressActivity activity = openReceive(intent);

        // With no token extras the default account's address is shown, and the QR holds that same
        // bare string with no scheme or query.
        assertEquals("0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750", activity.addressText.getText().toString());
        assertEquals("0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750", TestWallets.decodeQr(activity.qrImage));
    }

    @Test
    public void aTokenReceiveQrNamesTheContractAndNetwork() throws Exception {
        // An ETH account, so the token QR uses the ethereum scheme.
        QWWallet wallet = walletOn("0x9858effd232b4033e47d90003d41ec34ecaeda94");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletBitmapAddressActivity.class)
                .putExtra("key_wallet", wallet)
                .putExtra("key_token_address", "0xA0b86991c6218b36c1d19D4a2e9Eb0cE3606eB48")
                .putExtra("key_token_network_id", 1);
        WalletBitmapAddressActivity activity = openReceive(intent);

        // The contract given in mixed case comes back lowercased, and the key_token_network_id
        // extra of 1 becomes networkId=1.
        assertEquals("ethereum:0x9858effd232b4033e47d90003d41ec34ecaeda94"
                        + "?contractAddress=0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48&networkId=1",
                TestWallets.decodeQr(activity.qrImage));
    }

    /** Receiving a QKC token from its detail screen: the QR carries the network's id. */
    @Test
    public void aQkcTokenReceiveQrCarriesTheNetworkId() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class)
                .putExtra("key_wallet", wallet)
                .putExtra("key_token", TokenDao.createQkcToken());
        // The receive button starts an activity; its intent is taken from the shadow and opened as
        // the receive screen.
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.receive).performClick();
        String qr = TestWallets.decodeQr(openReceive(shadowOf(detail).getNextStartedActivity()).qrImage);
        // Only the scheme-prefixed address at the start and networkId=1 at the end are checked;
        // the query between them is left open.
        assertTrue(qr, qr.startsWith("brilefen:0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750?") && qr.endsWith("networkId=1"));
    }

    /** Adds the next BTC receive address, picks it, and the receive screen's Bitcoin tab then shows it. */
    @Test
    public void aNewBtcReceiveAddressIsDerivedPickedAndShown() throws Exception {
        String segWit = "37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf";
        QWWallet wallet = walletOn(segWit);
        // The account is looked up by its segwit address, whose list at first holds only that
        // address at index 0.
        QWAccount account = new AccountLoader(RuntimeEnvironment.getApplication()).findByAddress(segWit);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BitCoinReceiveAddressActivity.class)
                .putExtra("key_wallet", wallet).putExtra("key_account", account);
        BitCoinReceiveAddressActivity list = Robolectric.buildActivity(BitCoinReceiveAddressActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(segWit, list.adapter.getItem(0).getAddress());
        // The path uses the typographic apostrophe ’, so the comparison needs that exact
        // character.
        assertEquals("m/49’/0’/0’/0/0", list.adapter.getItem(0).getPath());

        // The add button derives index 1 and the list puts it first, so item 0 is now the new
        // address.
        list.findViewById(R.id.add_address_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QWBTCReceiveAddress added = list.adapter.getItem(0);
        assertEquals(2, list.adapter.getItemCount());
        assertEquals(SEGWIT_CHILD_1, added.getAddress());
        assertEquals("m/49’/0’/0’/0/1", added.getPath());

        // Picking item 0 stores its index 1 as the account's bitCoinIndex; a fresh loader reads it
        // back from the database.
        list.onItemClick(list.adapter, null, 0);
        assertEquals(1, new AccountLoader(RuntimeEnvironment.getApplication()).findByAddress(segWit).getBitCoinIndex());

        WalletBitmapAddressActivity receive = openReceive(new Intent(RuntimeEnvironment.getApplication(),
                WalletBitmapAddressActivity.class).putExtra("key_wallet", wallet));
        // The receive screen opens on the account's own segwit address; only the Bitcoin tab
        // switches both the text and the QR to the picked index 1 address.
        assertEquals(segWit, TestWallets.decodeQr(receive.qrImage));
        receive.findViewById(R.id.bitcoin_tab).performClick();
        assertEquals(SEGWIT_CHILD_1, ((TextView) receive.findViewById(R.id.address_view)).getText().toString());
        assertEquals(SEGWIT_CHILD_1, TestWallets.decodeQr(receive.qrImage));
    }
}
