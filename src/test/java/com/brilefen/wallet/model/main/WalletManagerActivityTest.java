/*
 * Robolectric tests for switching wallets and for the wallet edit screen, run against two wallets
 * set up before each test: one imported from a mnemonic (hd) and one from the private key KEY
 * (keyWallet), which setUp leaves current. Each test builds an activity from an intent that
 * carries the stored wallet and account, clicks its views, and drains the main looper with idle so
 * posted work and dialogs settle. It then reads the state back through WalletRepository2,
 * AccountLoader and CurrentWalletHolder. Password prompts go through enterPassword, which reports
 * whether the password was refused. The merge tests first store token, shard, chain and balance
 * rows through openMerge and then open the merge screen.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.selmedex.qpocket.R;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.Utils;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.ScriptBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.utils.Numeric;

import java.util.List;

import unnamed.AccountLoader;
import unnamed.CurrentWalletHolder;
import unnamed.InputDialog;
import unnamed.OptionsSheet;
import unnamed.TestWallets;
import unnamed.WalletAccountItem;
import unnamed.WalletRepository2;

/** Job 4: the wallet list switches wallets; the edit screen renames, exports and deletes. */
@RunWith(RobolectricTestRunner.class)
public class WalletManagerActivityTest {
    /**
     * Private key imported in setUp; both export paths must hand it back unchanged, compared
     * without any 0x prefix.
     */
    static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    /**
     * Address of the account imported from KEY, which the rename and delete tests look up
     * directly.
     */
    static final String KEY_ADDRESS = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The mnemonic wallet; the switching test expects it to hold four accounts.
     */
    private QWWallet hd;
    /**
     * The wallet imported from KEY, which has a single account and is current after setUp.
     */
    private QWWallet keyWallet;

    @Before
    public void setUp() {
        TestWallets.closeDatabase();
        hd = TestWallets.importMnemonic("pass1234");
        ImportWalletViewModel importer = TestWallets.importViewModel();
        // The import runs through the view model, and its result reaches importer.wallet only
        // after idle drains the main looper.
        importer.importWalletByPrivateKey(true, KEY, "pass1234", "", 2);
        idle();
        keyWallet = importer.wallet.getValue();
        // The last import becomes current, so every test starts with keyWallet as the current
        // wallet.
        assertEquals(keyWallet.getKey(), currentKey());
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including LiveData posts and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String currentKey() {
        return new CurrentWalletHolder(app).getCurrentKey();
    }

    /**
     * Returns the first account of the given type, reading the database afresh on each call so
     * that it sees changes made by the screens; fails the test if the wallet has none.
     */
    private QWAccount account(QWWallet wallet, int type) {
        for (QWAccount account : new AccountLoader(app).getAccountsForWallet(wallet.getKey())) {
            if (account.getType() == type) {
                return account;
            }
        }
        throw new AssertionError("no account of type " + type);
    }

    @Test
    public void choosingAnotherWalletsAccountMakesItCurrent() {
        // The list is opened from keyWallet, the current wallet, so choosing a row of hd is a real
        // switch.
        Intent intent = new Intent(app, WalletManagerActivity.class).putExtra("key_wallet", keyWallet);
        WalletManagerActivity list = Robolectric.buildActivity(WalletManagerActivity.class, intent).setup().get();
        idle();
        TestWallets.resetTapGuard();
        List<WalletAccountItem> rows = list.adapter.getData();
        // Five rows: the four accounts of hd plus the single account of keyWallet, the same counts
        // checked at the end.
        assertEquals(5, rows.size());
        String eth = account(hd, 2).getAddress();
        // Stays -1 if no row has the address; if several rows matched, the last one would win.
        int row = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAccount().getAddress().equals(eth)) {
                row = i;
            }
        }
        // Choosing the row must change both the current wallet and that wallet's current address.
        list.onItemClick(row);
        idle();

        assertEquals(hd.getKey(), currentKey());
        assertEquals(eth, new WalletRepository2(app).findByKey(hd.getKey()).getCurrentAddress());
        // Both wallets and all their accounts are still there.
        assertEquals(2, new WalletRepository2(app).countWallets());
        assertEquals(4, new AccountLoader(app).getAccountCount(hd.getKey()));
        assertEquals(1, new AccountLoader(app).getAccountCount(keyWallet.getKey()));
        // The list closes itself and reports to its caller, through the result, that a new wallet
        // was chosen.
        assertTrue(list.isFinishing());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("key_choose_new_wallet", false));
    }

    /**
     * Passes the wallet as it is stored now rather than the object from setUp, so the screen sees
     * fields changed since, such as the current address.
     */
    private WalletEditActivity edit(QWWallet wallet, QWAccount account) {
        Intent intent = new Intent(app, WalletEditActivity.class)
                .putExtra("key_wallet", new WalletRepository2(app).findByKey(wallet.getKey())).putExtra("key_account", account);
        WalletEditActivity screen = Robolectric.buildActivity(WalletEditActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Types into the open password dialog; true when it stayed open (the password was refused),
     * after which it is closed: with Rx inline, its answer comes before the dialog notes its
     * pending check, so it would ignore a second try.
     */
    private static boolean enterPassword(WalletEditActivity screen, String password) {
        // Fails the test at once if the last click did not open a prompt.
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("password_dialog");
        assertNotNull("no password dialog", fragment);
        ((EditText) fragment.getDialog().findViewById(R.id.password_dialog_input)).setText(password);
        fragment.getDialog().findViewById(R.id.password_dialog_confirm).performClick();
        idle();
        // A refused password leaves the dialog in the fragment manager; an accepted one has
        // removed it by the time the looper is idle.
        boolean refused = screen.getSupportFragmentManager().findFragmentByTag("password_dialog") != null;
        if (refused) {
            fragment.dismiss();
            idle();
        }
        return refused;
    }

    @Test
    public void exportsNeedTheWalletPassword() {
        // The edit screen for keyWallet's only account.
        WalletEditActivity screen = edit(keyWallet, account(keyWallet, 2));
        screen.findViewById(R.id.private_key_wrap).performClick();
        idle();
        // The wrong password is refused and no export screen starts; enterPassword has closed the
        // dialog, so the next click opens a new one.
        assertTrue(enterPassword(screen, "wrong"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.private_key_wrap).performClick();
        idle();
        assertFalse(enterPassword(screen, "pass1234"));
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(WalletExportSuccessActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(WalletExportSuccessActivity.TYPE_PRIVATE_KEY, shown.getIntExtra("key_type", 0));
        // The private-key export carries the key in the key_password extra; once any 0x prefix is
        // stripped, it must equal KEY.
        assertEquals(KEY, Numeric.cleanHexPrefix(shown.getStringExtra("key_password")));

        screen.findViewById(R.id.keystore_wrap).performClick();
        idle();
        // The second export asks for the password again, because enterPassword asserts that a new
        // dialog is open.
        assertFalse(enterPassword(screen, "pass1234"));
        shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(WalletExportSuccessActivity.TYPE_KEYSTORE, shown.getIntExtra("key_type", 0));
        // For the keystore export, the same extra holds keystore text that must reject a wrong
        // password and decrypt to KEY with the wallet password.
        String keystore = shown.getStringExtra("key_password");
        assertNull(TestWallets.openKeystore(keystore, "wrong"));
        assertEquals(KEY, Numeric.toHexStringNoPrefix(TestWallets.openKeystore(keystore, "pass1234")));
    }

    @Test
    public void renameIsStoredForTheAccount() {
        QWAccount account = account(keyWallet, 2);
        WalletEditActivity screen = edit(keyWallet, account);
        screen.findViewById(R.id.rename_wrap).performClick();
        // The rename prompt is a plain dialog rather than a fragment, so it is fetched as the
        // latest dialog shown.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText("Savings");
        dialog.confirmButton.performClick();
        // Checked with no looper idle, so the name must be written during the confirm click; it is
        // read back by address through a fresh loader.
        assertEquals("Savings", new AccountLoader(app).findByAddress(KEY_ADDRESS).getName());
        screen.finish();
        // Finishing the edit screen after a rename reports RESULT_OK to its caller.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the main screen names the current account
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Savings", main.walletNameView.getText().toString());
    }

    @Test
    public void deletingTheCurrentWalletMakesTheOtherOneCurrent() {
        WalletEditActivity screen = edit(keyWallet, account(keyWallet, 2));
        TestWallets.resetTapGuard();
        screen.findViewById(R.id.delete_wrap).performClick();
        idle();
        // Deleting a wallet is password-protected; once the password is accepted, the wallet row
        // and its account row are both gone.
        assertFalse(enterPassword(screen, "pass1234"));

        assertNull(new WalletRepository2(app).findByKey(keyWallet.getKey()));
        assertNull(new AccountLoader(app).findByAddress(KEY_ADDRESS));
        // With keyWallet deleted, hd is the only wallet left and becomes current.
        assertEquals(hd.getKey(), currentKey());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("key_delete_wallet", false));
        // The result names the wallet chosen in its place, as a parcelled QWWallet.
        assertEquals(hd.getKey(), ((QWWallet) result.getParcelableExtra("key_choose_wallet")).getKey());
    }

    @Test
    public void deletingInTheLastWalletRemovesOneAccountOnly() {
        // Removes keyWallet straight from the repository so that hd is the only wallet; the holder
        // still names the deleted key until it is set below.
        new WalletRepository2(app).deleteByKey(keyWallet.getKey());
        CurrentWalletHolder current = new CurrentWalletHolder(app);
        current.setKey(hd.getKey());
        // Saved so that holders created later, such as the one currentKey builds, read hd's key.
        current.save();
        WalletEditActivity screen = edit(hd, account(hd, 2));
        TestWallets.resetTapGuard();
        screen.findViewById(R.id.delete_wrap).performClick();
        idle();
        assertFalse(enterPassword(screen, "pass1234"));

        assertNotNull(new WalletRepository2(app).findByKey(hd.getKey()));
        // hd had four accounts; deleting one while it is the last wallet leaves 4 - 1 = 3 and
        // keeps the wallet.
        assertEquals(3, new AccountLoader(app).getAccountCount(hd.getKey()));
    }

    @Test
    public void deletingAWatchedCurrentWalletNeedsNoPassword() {
        ImportWalletViewModel importer = TestWallets.importViewModel();
        // Adding an account from an address alone creates a watch wallet with one type-3 account,
        // and it becomes current.
        importer.addAccount("TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t", 3);
        idle();
        QWWallet watch = importer.wallet.getValue();
        assertEquals(watch.getKey(), currentKey());
        WalletEditActivity screen = edit(watch, account(watch, 3));
        TestWallets.resetTapGuard();
        // No enterPassword follows: a watch wallet is gone as soon as the looper idles.
        screen.findViewById(R.id.delete_wrap).performClick();
        idle();

        assertNull(new WalletRepository2(app).findByKey(watch.getKey()));
        // The HD wallet, which has a TRON account too, takes its place with that account shown.
        assertEquals(hd.getKey(), currentKey());
        assertEquals(account(hd, 3).getAddress(), new WalletRepository2(app).findByKey(hd.getKey()).getCurrentAddress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void segWitChoiceSwitchesAKeyWalletsBitcoinAddress() {
        ImportWalletViewModel importer = TestWallets.importViewModel();
        // Imports KEY again with type 4, creating a third wallet whose single account starts on
        // the address kept in legacy.
        importer.importWalletByPrivateKey(true, KEY, "pass1234", "", 4);
        idle();
        QWWallet btc = importer.wallet.getValue();
        QWAccount legacy = account(btc, 4);
        WalletEditActivity screen = edit(btc, legacy);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.segwit_wrap).getVisibility());

        // The sheet's first option turns SegWit on, the second turns it off.
        screen.findViewById(R.id.segwit_wrap).performClick();
        ((OptionsSheet) ShadowDialog.getLatestDialog()).firstButton.performClick();
        idle();
        // Changing the address format is password-protected too.
        assertFalse(enterPassword(screen, "pass1234"));
        ECKey key = ECKey.fromPrivate(Numeric.toBigInt(KEY));
        // The expected nested SegWit address is built from the P2WPKH output script of the key.
        // That script is hashed with SHA-256 and then RIPEMD-160, and the hash is encoded as a
        // main-net pay-to-script-hash address.
        String segWit = LegacyAddress.fromScriptHash(MainNetParams.get(),
                Utils.sha256hash160(ScriptBuilder.createP2WPKHOutputScript(key).getProgram())).toString();
        // The screen's own account object is updated, and the stored wallet's current address
        // follows it.
        assertEquals(segWit, screen.account.getAddress());
        assertTrue(screen.account.isBTCSegWit());
        QWWallet stored = new WalletRepository2(app).findByKey(btc.getKey());
        assertTrue(stored.isShowBTCSegWit(0));
        assertEquals(segWit, stored.getCurrentAddress());

        screen.findViewById(R.id.segwit_wrap).performClick();
        ((OptionsSheet) ShadowDialog.getLatestDialog()).secondButton.performClick();
        idle();
        assertFalse(enterPassword(screen, "pass1234"));
        // Turning SegWit off restores the address the account started with.
        assertEquals(legacy.getAddress(), screen.account.getAddress());
        assertFalse(new WalletRepository2(app).findByKey(btc.getKey()).isShowBTCSegWit(0));
        screen.finish();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("key_change_btc_account", false));
    }

    @Test
    public void mergeOpensForTheCurrentQuarkChainAccount() {
        CurrentWalletHolder current = new CurrentWalletHolder(app);
        current.setKey(hd.getKey());
        current.save();
        // Makes hd's type-1 account current, since the merge screen opens for the current account.
        TestWallets.selectAccount(hd, account(hd, 1).getAddress());
        com.brilefen.wallet.model.transaction.MergeActivity merge =
                Robolectric.buildActivity(com.brilefen.wallet.model.transaction.MergeActivity.class).setup().get();
        idle();
        String target = ((android.widget.TextView) merge.findViewById(R.id.merge_target)).getText().toString();
        // The target is shown by its shortened shard address; when the check fails, the message
        // shows the whole text.
        assertTrue(target, target.contains(unnamed.AddressFormatter.shorten(account(hd, 1).getShardAddress())));
        // No balance on another shard: nothing to merge.
        assertEquals(View.VISIBLE, merge.findViewById(R.id.merge_empty).getVisibility());
        assertFalse(merge.findViewById(R.id.merge_confirm).isEnabled());
    }

    /** The target's own shard is not merged into itself, though its shard key is not the plain one. */
    @Test
    public void mergeOffersTheOtherChainsBalanceOnly() {
        // The same balance is stored on chains 0x0 and 0x1; one of them is the target's own, so
        // only one row is offered and confirm is enabled.
        com.brilefen.wallet.model.transaction.MergeActivity merge = openMerge("0xde0b6b3a7640000", "0x0", "0x1");
        androidx.recyclerview.widget.RecyclerView rows = merge.findViewById(R.id.merge_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(merge.findViewById(R.id.merge_confirm).isEnabled());
    }

    /** A comma typed into the amount of a merge transfer leaves confirm off. */
    @Test
    public void aCommaAmountInTheMergeEditLeavesConfirmOff() {
        com.brilefen.wallet.model.transaction.MergeActivity merge = openMerge("0xde0b6b3a7640000", "0x0", "0x1");
        androidx.recyclerview.widget.RecyclerView rows = merge.findViewById(R.id.merge_list);
        // Lays out the list so that it creates row views; otherwise getChildAt(0) has no row to
        // click.
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        idle();
        com.brilefen.wallet.view.MergeEditPopWindow edit =
                (com.brilefen.wallet.view.MergeEditPopWindow) merge.getSupportFragmentManager().findFragmentByTag("merge_edit");
        // Confirm stays disabled right after setText, with no looper idle needed.
        edit.amountInput.setText("0,5");
        assertFalse(edit.confirmButton.isEnabled());
    }

    /** A balance that cannot pay its own transfer's fee is not offered, as that transfer would always fail. */
    @Test
    public void mergeLeavesOutABalanceSmallerThanTheFee() {
        com.brilefen.wallet.model.transaction.MergeActivity merge = openMerge("0xb5e620f48000", "0x1"); // 0.0002 QKC, the fee is 0.0003
        assertEquals(View.VISIBLE, merge.findViewById(R.id.merge_empty).getVisibility());
        assertFalse(merge.findViewById(R.id.merge_confirm).isEnabled());
    }

    /** Opens the merge screen for the current QuarkChain account, holding the QKC balance on each chain given. */
    private com.brilefen.wallet.model.transaction.MergeActivity openMerge(String balance, String... chains) {
        CurrentWalletHolder current = new CurrentWalletHolder(app);
        current.setKey(hd.getKey());
        current.save();
        // The returned account owns the balances stored below.
        QWAccount qkc = TestWallets.selectAccount(hd, account(hd, 1).getAddress());
        com.brilefen.wallet.api.db.table.QWToken token = unnamed.TokenDao.createQkcToken();
        // One QKC token and one shard row are stored; each chain argument then adds a chain row
        // and the same balance on it.
        new unnamed.TokenDao(app).insert(token);
        com.brilefen.wallet.api.db.table.QWShard shard = new com.brilefen.wallet.api.db.table.QWShard("0x0");
        new unnamed.ShardDao(app).insert(shard);
        for (String chain : chains) {
            com.brilefen.wallet.api.db.table.QWChain qwChain = new com.brilefen.wallet.api.db.table.QWChain(chain);
            new unnamed.ChainDao(app).insert(qwChain);
            new unnamed.BalanceRepository(app).updateBalanceWithChain(qkc, token, balance, qwChain, shard);
        }
        com.brilefen.wallet.model.transaction.MergeActivity merge =
                Robolectric.buildActivity(com.brilefen.wallet.model.transaction.MergeActivity.class).setup().get();
        idle();
        return merge;
    }
}
