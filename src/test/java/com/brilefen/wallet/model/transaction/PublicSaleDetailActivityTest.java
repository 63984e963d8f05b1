/*
 * Drives the public-sale screens on the mock nodes of TransactionCreateActivityTest: the detail
 * screen of a stored sale token, the buy flow through PublicSaleTransactionCreateActivity and
 * TransactionSendActivity, and the sale's transaction list, loaded from the QuarkChain node or,
 * for an ETH sale, from the explorer. Before any screen is built, each test imports the same
 * mnemonic and stores the sale token. The broadcast QuarkChain transaction is decoded by
 * Nodes.qkcSigned, which also checks it was signed by the mnemonic's key.
 */
package com.brilefen.wallet.model.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWToken;
import com.selmedex.qpocket.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.TestWallets;
import unnamed.TokenDao;

/** A public sale: its detail screen, and buying its token with QKC sent to the sale contract. */
@RunWith(RobolectricTestRunner.class)
public class PublicSaleDetailActivityTest {
    /**
     * A 20-byte address followed by the full shard key 00001750; the buy test expects the 20 bytes
     * back as the recipient and 1750 as the shard fields.
     */
    static final String SALE = "0x" + "51".repeat(20) + "00001750";

    TransactionCreateActivityTest.Nodes nodes;
    QWPublicScale sale;

    @Before
    public void startNodes() throws Exception {
        // Closed before each test builds new nodes and imports the wallet again.
        TestWallets.closeDatabase();
        nodes = new TransactionCreateActivityTest.Nodes();
        TestWallets.importMnemonic("pass1234");
        sale = new QWPublicScale();
        sale.setToken(storeToken(SALE, 1));
        // 1000 sale tokens per QKC: the 5000 typed in the buy test becomes 5 QKC.
        sale.setBuyRate("1000");
        sale.setAvailability("0x3635c9adc5dea00000");
        sale.setStartTime(1577836800000L);
        sale.setEndTime(1893456000000L);
    }

    @After
    public void stopNodes() throws Exception {
        nodes.server.shutdown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingSendsTheQkcPriceToTheSaleContract() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nonce 0x9 comes back as the first signed field, "9".
        nodes.answers.put("getTransactionCount", "\"0x9\"");
        nodes.answers.put("sendRawTransaction", "\"0x" + "77".repeat(36) + "\"");
        PublicSaleDetailActivity detail = Robolectric.buildActivity(PublicSaleDetailActivity.class,
                new Intent(app, PublicSaleDetailActivity.class).putExtra("key_token", sale)).setup().get();
        idle();
        detail.findViewById(R.id.ll_buy).performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicSaleTransactionCreateActivity.class.getName(), buy.getComponent().getClassName());

        PublicSaleTransactionCreateActivity create = Robolectric.buildActivity(PublicSaleTransactionCreateActivity.class, buy).setup().get();
        idle();
        create.primaryAmountEdit.setText("5000"); // 5000 ABC at 1000 ABC per QKC
        create.gasPriceEdit.setText("2");
        create.gasLimitEdit.setText("100000");
        // the password dialog's PasswordManager loads a native library that is not here: this is what it hands on
        create.sendSignedTransaction("pass1234");
        idle();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertNotNull("no confirmation screen", confirm);
        // 5000 / 1000 = 5: the confirmation carries the price in QKC, not the token amount.
        assertEquals("5", confirm.getStringExtra("key_amount"));
        TransactionSendActivity send = Robolectric.buildActivity(TransactionSendActivity.class, confirm).setup().get();
        assertEquals("5 QKC", ((TextView) send.findViewById(R.id.send_amount)).getText().toString()); // the coin sent
        send.findViewById(R.id.send_confirm).performClick();
        idle();

        String[] tx = nodes.qkcSigned(); // nonce, price, gas, to, value, data, network, from/to shard
        // Each field is unpadded hex: nonce 0x9; 2 gwei = 2,000,000,000 = 0x77359400; gas 100000 =
        // 0x186a0; the recipient is the sale address without its shard key; 5 QKC = 5 × 10^18 =
        // 0x4563918244f40000; empty data reads as "0"; network id 1 comes from
        // AppConfig.networkId; both shard keys are 1750.
        assertEquals(Arrays.asList("9", "77359400", "186a0", "51".repeat(20), "4563918244f40000", "0", "1", "1750", "1750"),
                Arrays.asList(tx).subList(0, 9));
    }

    @Test
    public void detailListsTheSalesTransactionsFromTheNode() throws Exception {
        // A transaction id ending in the same shard key as the sale.
        String tx = "0x" + "6b".repeat(32) + "00001750";
        // One transaction into the sale plus a next cursor; the screen is expected to hold exactly
        // this one entry.
        nodes.answers.put("getTransactionsByAddress", "{\"txList\":[{\"txId\":\"" + tx + "\",\"fromAddress\":\"0x" + "22".repeat(24)
                + "\",\"toAddress\":\"" + SALE + "\",\"value\":\"0x4563918244f40000\",\"transferTokenId\":\"0x8bb0\","
                + "\"gasTokenId\":\"0x8bb0\",\"blockHeight\":\"0x20\",\"timestamp\":\"0x5e000000\",\"success\":true}],\"next\":\"0x1\"}");
        for (com.brilefen.wallet.api.db.table.QWAccount account : new unnamed.AccountLoader(RuntimeEnvironment.getApplication()).getAllAccounts()) {
            if (account.isQKC()) { // the account holds 42 ABC
                new unnamed.BalanceRepository(RuntimeEnvironment.getApplication()).updateBalance(account, sale.getToken(), "0x246ddf97976680000");
            }
        }
        PublicSaleDetailActivity detail = Robolectric.buildActivity(PublicSaleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicSaleDetailActivity.class).putExtra("key_token", sale)).setup().get();
        idle();
        // 0x246ddf97976680000 is 42 × 10^18; with the token's 18 decimals and the stored symbol
        // "abc", the label reads 42 ABC.
        assertEquals("42 ABC", ((android.widget.TextView) detail.findViewById(R.id.tv_balance)).getText().toString());

        JSONObject asked = nodes.lastCall("getTransactionsByAddress");
        assertNotNull("the node was not asked", asked);
        // The node is asked for transactions by the sale's full address, shard key included.
        assertEquals(SALE, asked.getJSONArray("params").getString(0));
        assertEquals(1, detail.viewModel.getTransactionsLiveData().getValue().size());
        assertEquals(tx, detail.viewModel.getTransactionsLiveData().getValue().get(0).getTxId());
    }

    /** Scrolling to the end of an ETH sale's transactions asks the explorer for the page after the one kept. */
    @Test
    public void moreTransactionsOfAnEthSaleAskTheExplorerForTheNextPage() throws Exception {
        // AppConfig's explorer URLs are static and outlive this test, so they are saved here and
        // put back in the finally block.
        String etherscanUrl = AppConfig.etherscanUrl;
        String etherscanCnUrl = AppConfig.etherscanCnUrl;
        AppConfig.etherscanUrl = AppConfig.etherscanCnUrl = nodes.server.url("/etherscan/").toString();
        try {
            // The dispatcher keys by path without the query, so every explorer call gets this
            // empty result list.
            nodes.answers.put("/etherscan/api", "{\"status\":\"1\",\"message\":\"OK\",\"result\":[]}");
            String ethSale = "0x" + "52".repeat(20);
            // A plain 20-byte address with type 2 makes this the ETH sale, whose list comes from
            // the explorer rather than the QuarkChain node.
            sale.setToken(storeToken(ethSale, 2));
            // The stored cursor is hex "0x2"; the explorer is expected to receive it as the
            // decimal page number 2.
            AppPrefs.setNextPage(RuntimeEnvironment.getApplication(), ethSale, "0x2"); // kept from an earlier visit
            PublicSaleDetailActivity detail = Robolectric.buildActivity(PublicSaleDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PublicSaleDetailActivity.class).putExtra("key_token", sale)).setup().get();
            idle();
            // Called again after the first load, as reaching the end of the list would.
            detail.loadTransactions();
            idle();

            String page = null;
            // takeRequest with a zero timeout returns null once the queue is empty, so this drains
            // every recorded request and keeps the page of the last explorer call.
            for (RecordedRequest r; (r = nodes.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
                page = r.getPath().startsWith("/etherscan/") ? r.getRequestUrl().queryParameter("page") : page;
            }
            assertEquals("2", page);
        } finally {
            AppConfig.etherscanUrl = etherscanUrl;
            AppConfig.etherscanCnUrl = etherscanCnUrl;
        }
    }

    /** Stores the sale's token, "abc" with 18 decimals, of the given address type. */
    static QWToken storeToken(String address, int type) {
        QWToken token = new QWToken();
        token.setAddress(address);
        token.setSymbol("abc");
        token.setDecimals("18");
        token.setType(type);
        // Stored in the database as well as returned, so the screens can find the token there.
        new TokenDao(RuntimeEnvironment.getApplication()).insert(token);
        return token;
    }
}
