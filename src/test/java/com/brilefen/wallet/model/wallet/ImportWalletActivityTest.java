/*
 * Runs each import tab of the import screen through its real UI: phrase, private key, keystore and
 * watched address. submit fills the tab's chain choice, content and passwords and taps import. It
 * then decides from the next started activity whether a wallet was made, checking that none or
 * exactly one is stored and that the new one is current. The resulting accounts are compared by
 * type with addresses computed outside the app, with web3j or bitcoinj, or with fixed values. One
 * test also checks that the main screen opened afterward reads its balance from a mock ETH node.
 */
package com.brilefen.wallet.model.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.main.MainActivity;
import com.selmedex.qpocket.R;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.params.MainNetParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountLoader;
import unnamed.CurrentWalletHolder;
import unnamed.QkcAccountSource;
import unnamed.TestWallets;
import unnamed.WalletRepository2;

/** Job 3: the import tabs (phrase, private key, keystore, watched address) through the screen. */
@RunWith(RobolectricTestRunner.class)
public class ImportWalletActivityTest {
    static final String KEY = "0x4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    /**
     * The ETH address of KEY, expected from the private-key and keystore imports.
     */
    static final String KEY_ETH_ADDRESS = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";

    private final Context app = RuntimeEnvironment.getApplication();
    private ImportWalletActivity activity;

    @Before
    public void setUp() {
        TestWallets.closeDatabase();
        TestWallets.runRxInline();
        // A fresh import screen per test, so pager state and started intents do not carry over.
        activity = Robolectric.buildActivity(ImportWalletActivity.class).setup().get();
    }

    /**
     * Switches the pager without animation and idles so the page's fragment exists. It then finds
     * that fragment by its tab field, because the fragment manager holds more than one page.
     */
    private ImportWalletFragment tab(int tab) {
        ((ViewPager) activity.findViewById(R.id.import_pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImportWalletFragment && ((ImportWalletFragment) f).tab == tab) {
                return (ImportWalletFragment) f;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Fills the tab and taps import; the imported wallet (now current), or null when none was made. */
    private QWWallet submit(ImportWalletFragment tab, int chain, String content, String keystorePassword, String password) {
        tab.chainTypes.check(chain);
        tab.contentInput.setText(content);
        tab.keystorePasswordInput.setText(keystorePassword);
        tab.passwordInput.setText(password);
        tab.passwordConfirmInput.setText(password);
        tab.requireView().findViewById(R.id.import_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        List<QWWallet> wallets = new WalletRepository2(app).getAllWallets();
        if (next == null) {
            assertEquals(0, wallets.size());
            return null;
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, wallets.size());
        assertEquals(wallets.get(0).getKey(), new CurrentWalletHolder(app).getCurrentKey());
        return wallets.get(0);
    }

    /**
     * Maps account type to address. If two accounts share a type, the later one overwrites the
     * earlier.
     */
    private Map<Integer, String> addressesByType(QWWallet wallet) {
        Map<Integer, String> byType = new HashMap<>();
        for (QWAccount account : new AccountLoader(app).getAccountsForWallet(wallet.getKey())) {
            byType.put(account.getType(), account.getAddress());
        }
        return byType;
    }

    @Test
    public void phraseGivesTheKnownAccountOfEveryChain() {
        ImportWalletFragment phrase = tab(ImportWalletFragment.TAB_MNEMONIC);
        // A changed last word breaks the checksum: refused, nothing stored.
        assertNull(submit(phrase, 0, TestWallets.MNEMONIC.replace("about", "abandon"), "", "pass1234"));
        assertNotNull(phrase.viewModel.errorEvent.getValue());
        assertEquals("Invalid mnemonic", ShadowToast.getTextOfLatestToast());

        // The phrase and password go to the device's secret store, whose keys (native) are missing here.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The save into the device's secret store fails here and prints to System.err. The stream
        // is swapped to capture that output and restored in finally, even if submit throws.
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        QWWallet wallet;
        try {
            // Leading and trailing spaces, plus a newline and space between words, still import.
            // The phrase input is normalized before checking.
            wallet = submit(phrase, 0, "  " + TestWallets.MNEMONIC.replace(" ", "\n ") + " ", "", "pass1234");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("PasswordManager.saveKeystore"));
        assertEquals("Wallet", wallet.getName());
        assertEquals("Wallet", new AccountLoader(app).getAccountsForWallet(wallet.getKey()).get(0).getName());
        // Type 0 marks a phrase wallet. The private-key tests see 2 for ETH and 4 for Bitcoin, and
        // the watched TRON address sees 3.
        assertEquals(0, wallet.getType());
        assertEquals(1, wallet.getIsBackup());
        Map<Integer, String> byType = addressesByType(wallet);
        assertEquals(4, byType.size());
        // Account types 1, 2 and 3 hold the QKC, ETH and TRON addresses. The QKC one carries the
        // 8-digit shard suffix after its 20 bytes.
        assertEquals("0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750", byType.get(1).toLowerCase());
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", byType.get(2).toLowerCase());
        assertEquals("TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH", byType.get(3));
        // The phrase import keeps the BIP49 (SegWit) Bitcoin account.
        assertEquals("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf", byType.get(5));
        // The wallet's current address is its QKC account.
        assertEquals(byType.get(1), wallet.getCurrentAddress());
        // The keys are stored under the import password.
        assertEquals(byType.get(2), new QkcAccountSource(app).resolveAddress(byType.get(2), "pass1234").blockingGet());
    }

    @Test
    public void aChinesePhraseImports() throws Exception {
        // Reads the simplified-Chinese BIP39 word list from the app's assets. 16 bytes of entropy
        // give a 12-word phrase.
        MnemonicCode chinese = new MnemonicCode(app.getAssets().open("bip39/chinese_simplified.txt"), null);
        String phrase = String.join(" ", chinese.toMnemonic(new byte[16]));
        assertNotNull(submit(tab(ImportWalletFragment.TAB_MNEMONIC), 0, phrase, "", "pass1234"));
    }

    @Test
    public void privateKeyImportsOneAccountOfTheChosenChain() {
        ImportWalletFragment key = tab(ImportWalletFragment.TAB_PRIVATE_KEY);
        // A 2-byte key is refused, and submit then requires that no wallet is stored.
        assertNull(submit(key, R.id.import_chain_eth, "0x1234", "", "pass1234"));

        QWWallet eth = submit(key, R.id.import_chain_eth, KEY, "", "pass1234");
        assertEquals(2, eth.getType());
        assertEquals(KEY_ETH_ADDRESS, addressesByType(eth).get(2));
        // The right password is checked in the next assertion's spirit by the keystore test. Here
        // a wrong one yields an empty string.
        assertEquals("", new QkcAccountSource(app).resolveAddress(KEY_ETH_ADDRESS, "wrong").blockingGet());
    }

    /** The main screen that the import opens runs the start's balance sync for the new wallet. */
    @Test
    public void theMainScreenAfterAnImportShowsTheNodesBalance() throws Exception {
        okhttp3.mockwebserver.MockWebServer node = new okhttp3.mockwebserver.MockWebServer();
        // A single queued JSON-RPC answer. The mock serves it to the first request only.
        node.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"0x1bc16d674ec80000\"}"));
        String ethUrl = unnamed.AppConfig.ethUrl;
        // AppConfig.ethUrl is a static field, so the main screen's sync calls the mock. The
        // original value is put back afterward.
        unnamed.AppConfig.ethUrl = node.url("/").toString();
        submit(tab(ImportWalletFragment.TAB_PRIVATE_KEY), R.id.import_chain_eth, KEY, "", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        unnamed.AppConfig.ethUrl = ethUrl;
        node.shutdown();
        // A wallet imported from one ETH key holds only the ETH asset.
        assertEquals(1, main.assetAdapter.getData().size());
        assertEquals("eth", main.assetAdapter.getItem(0).getQWToken().getSymbol());
        assertEquals("0x1bc16d674ec80000", main.assetAdapter.getItem(0).getBalance()); // 2 ETH
    }

    @Test
    public void privateKeyOnBitcoinGivesTheLegacyAddressOfTheCompressedKey() {
        QWWallet btc = submit(tab(ImportWalletFragment.TAB_PRIVATE_KEY), R.id.import_chain_btc, KEY, "", "pass1234");
        assertEquals(4, btc.getType());
        // bitcoinj's ECKey.fromPrivate(BigInteger) gives a compressed key. The expected legacy
        // address is derived from that, independently of the app.
        String expected = LegacyAddress.fromKey(MainNetParams.get(), ECKey.fromPrivate(Numeric.toBigInt(KEY))).toString();
        assertEquals(expected, addressesByType(btc).get(4));
    }

    @Test
    public void keystoreOpensOnlyWithItsOwnPassword() throws Exception {
        // Builds keystore JSON for KEY, encrypted with "ks-pass".
        String json = TestWallets.keystore(Numeric.hexStringToByteArray(KEY), "ks-pass");
        ImportWalletFragment keystore = tab(ImportWalletFragment.TAB_KEYSTORE);
        // The wallet password is left empty on the keystore tab. A wrong keystore password stores
        // nothing and shows the toast below.
        assertNull(submit(keystore, R.id.import_chain_eth, json, "not-it", ""));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        QWWallet wallet = submit(keystore, R.id.import_chain_eth, json, "ks-pass", "");
        assertEquals(KEY_ETH_ADDRESS, addressesByType(wallet).get(2));
        // The key is kept under the keystore's password.
        assertEquals(KEY_ETH_ADDRESS, new QkcAccountSource(app).resolveAddress(KEY_ETH_ADDRESS, "ks-pass").blockingGet());
    }

    /** The pbkdf2 test vector of the Web3 Secret Storage definition. */
    @Test
    public void aPbkdf2KeystoreImports() {
        String json = "{\"crypto\":{\"cipher\":\"aes-128-ctr\",\"cipherparams\":{\"iv\":\"6087dab2f9fdbbfaddc31a909735c1e6\"},"
                + "\"ciphertext\":\"5318b4d5bcd28de64ee5559e671353e16f075ecae9f99c7a79a38af5f869aa46\",\"kdf\":\"pbkdf2\","
                + "\"kdfparams\":{\"c\":262144,\"dklen\":32,\"prf\":\"hmac-sha256\","
                + "\"salt\":\"ae3cd4e7013836a3df6bd7241b12db061dbe2c6785853cce422d148a624ce0bd\"},"
                + "\"mac\":\"517ead924a9d0dc3124507e3393d175ce3ff7c1e96529c6c555ce9e51205e9b2\"},"
                + "\"id\":\"3198bc9c-6672-5ab3-d995-4942343ae5b6\",\"version\":3}";
        // The vector uses the pbkdf2 key function with 262144 rounds of hmac-sha256. Its password
        // is "testpassword".
        QWWallet wallet = submit(tab(ImportWalletFragment.TAB_KEYSTORE), R.id.import_chain_eth, json, "testpassword", "");
        assertEquals("0x008aeeda4d805471df9b2a5b0f38a0c3bcba786b", addressesByType(wallet).get(2).toLowerCase());
    }

    @Test
    public void watchedAddressNeedsNoKey() {
        // Only the address and chain are given, with no key or password. The wallet is stored as
        // watch-only.
        QWWallet watch = submit(tab(ImportWalletFragment.TAB_ADDRESS), R.id.import_chain_trx, "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH", "", "");
        assertEquals(1, watch.getIsWatch());
        assertEquals(3, watch.getType());
        assertEquals("TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH", addressesByType(watch).get(3));
    }
}
