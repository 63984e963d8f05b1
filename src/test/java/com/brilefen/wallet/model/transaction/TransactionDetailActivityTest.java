/*
 * Drives the account detail screen, the single-transaction cost screen and the merge screen
 * against a stub node, which each test starts fresh and shuts down afterward. Each test imports a
 * wallet, puts JSON answers into the stub's answers map, builds the activity with Robolectric and
 * idles the main looper so queued work finishes. The assertions then read the screen's views, the
 * view model's transaction list, or the requests the stub recorded. The merge test follows one tap
 * from the balance through a password dialog to the signed transfers. The last test goes from the
 * main screen to the detail screen and back.
 */
package com.brilefen.wallet.model.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.main.MainActivity;
import com.selmedex.qpocket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TestWallets;

/** The QKC account's detail screen: pulling to refresh lists the account's transactions from the node. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailActivityTest {
    static final String QKC = "0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750";
    /**
     * A transaction id made of 32 repeated bytes plus the same 8-digit suffix as the account
     * address, so the listed transaction can be matched by its id.
     */
    static final String TX = "0x" + "5a".repeat(32) + "00001750";

    /**
     * A stub node server shared with the create-screen test. Its answers map keys RPC method
     * names, some with a parameter suffix, to result JSON, and its calls list records each
     * request.
     */
    TransactionCreateActivityTest.Nodes nodes;

    @Before
    public void startNodes() throws Exception {
        // Closes the database left open by an earlier test before a new stub node is started for
        // this one.
        TestWallets.closeDatabase();
        nodes = new TransactionCreateActivityTest.Nodes();
    }

    @After
    public void stopNodes() throws Exception {
        // Stops the stub server after every test, including failed ones, so the next test's new
        // server starts on its own.
        nodes.server.shutdown();
    }

    @Test
    public void refreshListsTheAccountsTransactions() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        nodes.answers.put("getTransactionsByAddress", "{\"txList\":[{\"txId\":\"" + TX + "\",\"fromAddress\":\"" + QKC
                + "\",\"toAddress\":\"0x2c7536e3605d9c16a7a3d7b1898e529396a65c2300010001\",\"value\":\"0xde0b6b3a7640000\","
                + "\"transferTokenId\":\"0x8bb0\",\"transferTokenStr\":\"QKC\",\"gasTokenId\":\"0x8bb0\",\"gasTokenStr\":\"QKC\","
                + "\"blockHeight\":\"0x10\",\"timestamp\":\"0x5e000000\",\"success\":true}],\"next\":\"0x\"}");
        nodes.answers.put("getTransactionsByAddress 0x00", "{\"txList\":[],\"next\":\"0x\"}"); // pending
        nodes.answers.put("getAccountData", "{\"shards\":[{\"chainId\":\"0x0\",\"shardId\":\"0x0\",\"balances\":[{\"tokenId\":\"0x8bb0\",\"tokenStr\":\"QKC\",\"balance\":\"0x4563918244f40000\"}]}]}");
        // The detail screen takes the wallet as the "key_wallet" extra, which is why the intent
        // carries it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class).putExtra("key_wallet", wallet);
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        // Runs the work queued on the main looper, such as the first load's results, before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the list shows the loaded page on first open, without a "load more"
        TransactionListFragment all = (TransactionListFragment) detail.getSupportFragmentManager().getFragments().get(0);
        // One item, from the single entry in the answered txList. The pending query's empty list
        // adds none.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) all.requireView()).getAdapter().getItemCount());

        // A manual refresh, like a pull-to-refresh. It asks the node again, and the idle below
        // lets its results reach the views.
        detail.refreshData();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", detail.balanceText.getText().toString()); // the refresh stores the node's balance too

        // Looks up the recorded request by method name. A null result means the refresh never
        // reached the node.
        assertNotNull("the node was not asked", nodes.lastCall("getTransactionsByAddress"));
        assertEquals(1, detail.viewModel.transactions.size());
        assertEquals(TX, detail.viewModel.transactions.get(0).getTxId());
        assertEquals("send", detail.viewModel.transactions.get(0).getDirection());
    }

    /** A TRON transaction's time (in milliseconds) shows as its date on the transaction's detail. */
    @Test
    public void aTronTransactionShowsItsDate() {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        com.brilefen.wallet.api.db.table.QWTransaction tx = new com.brilefen.wallet.api.db.table.QWTransaction();
        tx.setAccount(TestWallets.selectAccount(wallet, "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH"));
        tx.setTimestamp("0x174de3a0000"); // 2020-09-30 12:00 UTC
        Intent intent = TransactionDetailCostActivity.fill(new Intent(RuntimeEnvironment.getApplication(), TransactionDetailCostActivity.class),
                RuntimeEnvironment.getApplication(), tx, null);
        TransactionDetailCostActivity screen = Robolectric.buildActivity(TransactionDetailCostActivity.class, intent).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.transaction_cost_time)).getText().toString().startsWith("2020-09-30"));
    }

    /** A Bitcoin transaction's fee shows in BTC, its time (in milliseconds) as its date. */
    @Test
    public void aBitcoinTransactionShowsItsFeeInBtc() {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        com.brilefen.wallet.api.db.table.QWTransaction tx = new com.brilefen.wallet.api.db.table.QWTransaction();
        tx.setAccount(TestWallets.selectAccount(wallet, "37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf"));
        tx.setTimestamp("0x174de3a0000"); // 2020-09-30 12:00 UTC
        tx.setCost("0x8d4"); // 2260 sat
        Intent intent = TransactionDetailCostActivity.fill(new Intent(RuntimeEnvironment.getApplication(), TransactionDetailCostActivity.class),
                RuntimeEnvironment.getApplication(), tx, null);
        TransactionDetailCostActivity screen = Robolectric.buildActivity(TransactionDetailCostActivity.class, intent).setup().get();
        assertEquals("0.0000226 BTC", ((TextView) screen.findViewById(R.id.transaction_cost_fee)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.transaction_cost_time)).getText().toString().startsWith("2020-09-30"));
    }

    /** Tapping the balance merges: QKC on two other shards goes, one transfer a shard, to the account's own shard. */
    @Test
    @Config(instrumentedPackages = "com.brilefen.wallet.util") // the password dialog's check, as in CaptureSignActivityTest
    public void tappingTheBalanceMergesTheOtherShardsSignedByTheAccount() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        String shard = "{\"chainId\":\"%s\",\"shardId\":\"0x0\",\"balances\":[{\"tokenId\":\"0x8bb0\",\"tokenStr\":\"QKC\",\"balance\":\"%s\"}]}";
        // Two shards, chain 0x1 and chain 0x2, hold QKC. Neither is the account's own shard, so
        // both must be merged into it.
        nodes.answers.put("getAccountData", "{\"shards\":[" + String.format(shard, "0x1", "0xde0b6b3a7640000") + "," + String.format(shard, "0x2", "0x29a2241af62c0000") + "]}");
        // The stub answers every nonce query with 0x4. That is why both signed transfers below
        // carry nonce 4.
        nodes.answers.put("getTransactionCount", "\"0x4\"");
        nodes.answers.put("sendRawTransaction", "\"0x" + "ef".repeat(36) + "\"");
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class).putExtra("key_wallet", wallet)).setup().get();
        // Loads the per-shard balances from getAccountData, as picking a shard does. The merge
        // screen can only list shards whose balances are known.
        detail.viewModel.refreshAccount(detail.wallet.getCurrentAccount()); // as picking a shard refreshes
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.balance_container).performClick();
        // The balance tap started MergeActivity with an intent. The test builds that activity from
        // the recorded intent, since Robolectric does not launch it.
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = merge.findViewById(R.id.merge_list);
        // The RecyclerView creates no child views until it is measured and laid out. Without these
        // two calls getChildCount would be 0 and the list below would be empty.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.merge_request_amount)).getText().toString());
        }
        // Each shown amount is the shard's balance less the same 0.0003 QKC. For example, the
        // shard holding 3 QKC shows 2.9997.
        assertEquals(Arrays.asList("0.9997 QKC", "2.9997 QKC"), shown);

        merge.findViewById(R.id.merge_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm tap opens the password dialog as a fragment tagged "password_dialog". Its
        // Dialog holds the input and confirm views.
        Dialog dialog = ((DialogFragment) merge.getSupportFragmentManager().findFragmentByTag("password_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("pass1234");
        dialog.findViewById(R.id.password_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>(); // nonce, to, from and to shard, value
        for (JSONObject call : nodes.calls) {
            if (call.getString("method").equals("sendRawTransaction")) {
                String[] tx = nodes.qkcSigned(call); // signed by the account's key
                // tx[4] is the value as hex in the smallest unit. Dividing by 10^18 and stripping
                // trailing zeros turns it into the plain string compared below, such as 2.9997.
                sent.add(String.join(" ", tx[0], tx[3], tx[7], tx[8], new BigDecimal(new BigInteger(tx[4], 16), 18).stripTrailingZeros().toPlainString()));
            }
        }
        String to = QKC.substring(2, 42);
        // Both transfers go to the account's own address and to shard 1750, matching the address
        // suffix. They come from different source shards, in the order the shards were listed.
        assertEquals(Arrays.asList("4 " + to + " 10000 1750 0.9997", "4 " + to + " 20000 1750 2.9997"), sent);
        // The merge screen finishes itself once the transfers are sent.
        assertTrue(merge.isFinishing());
    }

    /** Back from a merge the main screen syncs the wallet: its assets show the node's balance. */
    @Test
    public void afterAMergeTheMainScreenShowsTheNodesBalance() {
        TestWallets.importMnemonic("pass1234");
        String account = "{\"shards\":[{\"chainId\":\"0x0\",\"shardId\":\"0x0\",\"balances\":[{\"tokenId\":\"0x8bb0\",\"tokenStr\":\"QKC\",\"balance\":\"%s\"}]}]}";
        nodes.answers.put("getAccountData", String.format(account, "0xde0b6b3a7640000"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView assets = main.findViewById(R.id.rv_assets);
        // A layout pass creates the first asset row so it can be clicked.
        assets.layout(0, 0, 1000, 2000);
        assets.getChildAt(0).performClick();
        // Clicking the asset row recorded a start of the detail screen. That intent is built here
        // so the test runs what the user would see.
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // From here on the stub reports the larger balance. Only requests made after this line see
        // it.
        nodes.answers.put("getAccountData", String.format(account, "0x29a2241af62c0000")); // the merged 3 QKC
        // Calls the result callback directly with request code 1004, as a finished MergeActivity
        // would. This triggers the wallet sync.
        detail.onActivityResult(1004, Activity.RESULT_OK, new Intent()); // MergeActivity's answer
        detail.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // A second layout pass rebinds the row, so the asset text shows the synced balance.
        assets.layout(0, 0, 1000, 2000);
        assertEquals("3", ((TextView) assets.getChildAt(0).findViewById(R.id.tv_asset_balance)).getText().toString());
    }
}
