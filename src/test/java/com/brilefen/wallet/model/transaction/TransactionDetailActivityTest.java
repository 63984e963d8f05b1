package com.brilefen.wallet.model.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWWallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TestWallets;

/** The QKC account's detail screen: pulling to refresh lists the account's transactions from the node. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailActivityTest {
    static final String QKC = "0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750";
    static final String TX = "0x" + "5a".repeat(32) + "00001750";

    TransactionCreateActivityTest.Nodes nodes;

    @Before
    public void startNodes() throws Exception {
        TestWallets.closeDatabase();
        nodes = new TransactionCreateActivityTest.Nodes();
    }

    @After
    public void stopNodes() throws Exception {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class).putExtra("key_wallet", wallet);
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the list shows the loaded page on first open, without a "load more"
        TransactionListFragment all = (TransactionListFragment) detail.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) all.requireView()).getAdapter().getItemCount());

        detail.refreshData();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the node was not asked", nodes.lastCall("getTransactionsByAddress"));
        assertEquals(1, detail.viewModel.transactions.size());
        assertEquals(TX, detail.viewModel.transactions.get(0).getTxId());
        assertEquals("send", detail.viewModel.transactions.get(0).getDirection());
    }
}
