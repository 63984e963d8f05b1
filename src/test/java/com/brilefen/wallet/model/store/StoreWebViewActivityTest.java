/*
 * Robolectric tests of the DApp browser activity, which gives the page a JavaScript interface
 * named qpocket and answers it through evaluated script. A MockWebServer serves the page and,
 * where needed, Ethereum JSON-RPC answers. Each signing request is followed by
 * handlePasswordInput, and the result is checked by recovering the signer with web3j. The
 * transaction test instead follows the request into the send screen's intent and back. The last
 * test checks that a stored favourite for the page's URL takes the page title.
 */
package com.brilefen.wallet.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.dapp.bean.SignCallbackJSInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.DAppFavoriteRepository;
import unnamed.TestWallets;

/** The DApp browser answers a page's signing requests with the signature of the current account. */
@RunWith(RobolectricTestRunner.class)
public class StoreWebViewActivityTest {
    /**
     * The expected signer, in the form Keys.getAddress returns: 40 lowercase hex digits with no 0x
     * prefix.
     */
    private static final String ACCOUNT = "1750f6f5a55ae89033faa1fb4e7ea432e6c3b634";
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server, which
     * tearDown shuts down.
     */
    private final MockWebServer page = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        page.shutdown();
        TestWallets.closeDatabase();
    }

    /** The signature the page got back through onSignSuccessful(id, "0x..."). */
    private static Sign.SignatureData answer(ShadowWebView webView, int id) {
        String script = webView.getLastEvaluatedJavascript();
        // matches() requires the whole last script to be exactly this call: 130 lowercase hex
        // digits are 65 bytes of signature.
        Matcher m = Pattern.compile("onSignSuccessful\\(" + id + ", \"0x([0-9a-f]{130})\"\\)").matcher(script);
        assertTrue(script, m.matches());
        byte[] sig = Numeric.hexStringToByteArray(m.group(1));
        // Bytes 0 to 31 are r, 32 to 63 are s, and byte 64 is v, which is the order
        // Sign.SignatureData takes them in.
        return new Sign.SignatureData(sig[64], Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64));
    }

    private static String address(BigInteger publicKey) {
        return Keys.getAddress(publicKey);
    }

    /** A page's 0.1 ETH transaction (gas 30000, nonce 9): the send screen shows 0.1 ETH, the gas is the node's estimate. */
    @Test
    public void aPagesTransactionShowsItsEtherAmountAndKeepsItsNonceOutOfTheGas() throws Exception {
        com.brilefen.wallet.api.db.table.QWWallet wallet = TestWallets.importMnemonic("pass1234");
        // Selecting an Ethereum account makes the page's transaction go through the Ethereum flow
        // against the mocked node.
        TestWallets.selectAccount(wallet, "0x9858effd232b4033e47d90003d41ec34ecaeda94");
        page.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                // Pulls out the JSON-RPC method name. A page load has an empty body and gets the
                // HTML instead.
                String method = body.replaceAll(".*\"method\":\"(\\w+)\".*", "$1");
                // The estimateGas answer 0x61a8 is 25000, the gas limit asserted below; every
                // other call, the nonce among them, gets 0x9.
                String result = method.equals("eth_getBalance") ? "0x1bc16d674ec80000" : method.equals("eth_estimateGas") ? "0x61a8" : "0x9";
                return new MockResponse().setBody(body.isEmpty() ? "<html><head><title>Page</title></head></html>"
                        : "{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"" + result + "\"}");
            }
        });
        page.start();
        String ethUrl = unnamed.AppConfig.ethUrl;
        unnamed.AppConfig.ethUrl = page.url("/eth").toString();
        // The main screen's start triggers a balance sync against the mocked node, which has to
        // happen before the page is opened.
        Robolectric.buildActivity(com.brilefen.wallet.model.main.MainActivity.class).setup(); // the start's balance sync
        shadowOf(Looper.getMainLooper()).idle();
        QWRecentDApp dApp = new QWRecentDApp();
        dApp.setUrl(page.url("/dapp").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreWebViewActivity.class).putExtra("key_dapp", dApp);
        StoreWebViewActivity activity = Robolectric.buildActivity(StoreWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SignCallbackJSInterface js = (SignCallbackJSInterface) shadowOf(activity.agentWeb.getWebCreator().getWebView()).getJavascriptInterface("qpocket");
        // Waiting a full second keeps the request below from being dropped by the half-second
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // requests within 0.5 s of the last are dropped
        // The page asks for 0.1 ETH with gas 0x7530 (30000) and nonce 0x9. The decoded transaction
        // must carry the node's 25000, not the page's 30000 and not 9.
        js.signTransaction(5, "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23", "0xe1c3f24610737b3", "0x9", "0x7530", "0x4a817c800", "0x");
        shadowOf(Looper.getMainLooper()).idle();
        activity.handlePasswordInput("pass1234");
        shadowOf(Looper.getMainLooper()).idle();
        unnamed.AppConfig.ethUrl = ethUrl;

        Intent send = shadowOf(activity).getNextStartedActivity();
        // The send screen gets the amount already converted to ether as text.
        assertEquals("0.1", send.getStringExtra("key_amount"));
        assertEquals(BigInteger.valueOf(25000), org.web3j.crypto.TransactionDecoder.decode(send.getStringExtra("key_signed_tx")).getGasLimit());

        // the send screen's hash is the page's answer, and the last word it hears
        shadowOf(activity).receiveResult(send, android.app.Activity.RESULT_OK, new Intent().putExtra("key_transaction_hash", "0xab"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onSignSuccessful(5, \"0xab\")", shadowOf(activity.agentWeb.getWebCreator().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void personalSignEthSignAndTypedDataRecoverToTheAccount() throws Exception {
        TestWallets.importMnemonic("pass1234");
        page.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html><head><title>Page</title></head><body></body></html>");
            }
        });
        page.start();
        QWRecentDApp dApp = new QWRecentDApp();
        dApp.setUrl(page.url("/dapp").toString());
        dApp.setName("Page");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreWebViewActivity.class).putExtra("key_dapp", dApp);
        StoreWebViewActivity activity = Robolectric.buildActivity(StoreWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.agentWeb.getWebCreator().getWebView();
        ShadowWebView shadowWebView = shadowOf(webView);
        SignCallbackJSInterface js = (SignCallbackJSInterface) shadowWebView.getJavascriptInterface("qpocket");
        byte[] message = "Some data".getBytes(StandardCharsets.UTF_8);

        // personal_sign of hex data, then eth_sign of the same text: both carry the message prefix
        js.signPersonalMessage(7, Numeric.toHexString(message));
        shadowOf(Looper.getMainLooper()).idle();
        // Every signing request waits for the password before it answers the page.
        activity.handlePasswordInput("pass1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ACCOUNT, address(Sign.signedPrefixedMessageToKey(message, answer(shadowWebView, 7))));

        js.signMessage(8, "Some data");
        shadowOf(Looper.getMainLooper()).idle();
        activity.handlePasswordInput("pass1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ACCOUNT, address(Sign.signedPrefixedMessageToKey(message, answer(shadowWebView, 8))));

        // legacy eth_signTypedData: keccak(keccak(types and names) ++ keccak(packed values)), signed as it is
        js.signTypedMessage(9, "[{\"type\":\"string\",\"name\":\"message\",\"value\":\"Hi, Alice!\"},"
                + "{\"type\":\"uint32\",\"name\":\"value\",\"value\":42}]");
        shadowOf(Looper.getMainLooper()).idle();
        activity.handlePasswordInput("pass1234");
        shadowOf(Looper.getMainLooper()).idle();
        // The packed values are the ten bytes of the string followed by a four-byte big-endian
        // uint32, so 42 sits in the last byte, index 13.
        byte[] values = new byte[10 + 4];
        System.arraycopy("Hi, Alice!".getBytes(StandardCharsets.UTF_8), 0, values, 0, 10);
        values[13] = 42;
        // The two 32-byte hashes are joined through their hex forms and hashed again. The outer
        // hash is signed with no message prefix, hence signedMessageHashToKey.
        byte[] hash = Hash.sha3(Numeric.hexStringToByteArray(Numeric.toHexString(Hash.sha3("string messageuint32 value".getBytes(StandardCharsets.UTF_8)))
                + Numeric.toHexStringNoPrefix(Hash.sha3(values))));
        assertEquals(ACCOUNT, address(Sign.signedMessageHashToKey(hash, answer(shadowWebView, 9))));
    }

    /** A DApp opened without a name takes its page's title, and a favourite of its URL keeps its row and takes the title too. */
    @Test
    public void aFavouriteOfAnUnnamedDAppIsKeptAndTakesThePageTitle() throws Exception {
        TestWallets.selectAccount(TestWallets.importMnemonic("pass1234"), "0x9858effd232b4033e47d90003d41ec34ecaeda94");
        page.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html><head><title>Page</title></head><body></body></html>");
            }
        });
        page.start();
        String url = page.url("/dapp").toString();
        DAppFavorite favorite = new DAppFavorite();
        favorite.url = url;
        favorite.name = "Old";
        // The favourite is stored under the page's URL with the name "Old" before the page is
        // opened.
        favorite.coinType = 60;
        DAppFavoriteRepository favorites = new DAppFavoriteRepository(RuntimeEnvironment.getApplication());
        favorites.insert(favorite);
        // The DApp is opened with only a URL, so its name has to come from the page's title.
        QWRecentDApp dApp = new QWRecentDApp();
        dApp.setUrl(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreWebViewActivity.class).putExtra("key_dapp", dApp);
        Robolectric.buildActivity(StoreWebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Looking the favourite up by URL shows that the row survived the page load and now
        // carries the title "Page".
        DAppFavorite kept = favorites.findByUrl(url);
        assertNotNull(kept);
        assertEquals("Page", kept.getName());
    }
}
