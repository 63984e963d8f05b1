package com.brilefen.wallet.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
import unnamed.TestWallets;

/** The DApp browser answers a page's signing requests with the signature of the current account. */
@RunWith(RobolectricTestRunner.class)
public class StoreWebViewActivityTest {
    private static final String ACCOUNT = "1750f6f5a55ae89033faa1fb4e7ea432e6c3b634";
    private final MockWebServer page = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        page.shutdown();
        TestWallets.closeDatabase();
    }

    /** The signature the page got back through onSignSuccessful(id, "0x..."). */
    private static Sign.SignatureData answer(ShadowWebView webView, int id) {
        String script = webView.getLastEvaluatedJavascript();
        Matcher m = Pattern.compile("onSignSuccessful\\(" + id + ", \"0x([0-9a-f]{130})\"\\)").matcher(script);
        assertTrue(script, m.matches());
        byte[] sig = Numeric.hexStringToByteArray(m.group(1));
        return new Sign.SignatureData(sig[64], Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64));
    }

    private static String address(BigInteger publicKey) {
        return Keys.getAddress(publicKey);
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
        byte[] values = new byte[10 + 4];
        System.arraycopy("Hi, Alice!".getBytes(StandardCharsets.UTF_8), 0, values, 0, 10);
        values[13] = 42;
        byte[] hash = Hash.sha3(Numeric.hexStringToByteArray(Numeric.toHexString(Hash.sha3("string messageuint32 value".getBytes(StandardCharsets.UTF_8)))
                + Numeric.toHexStringNoPrefix(Hash.sha3(values))));
        assertEquals(ACCOUNT, address(Sign.signedMessageHashToKey(hash, answer(shadowWebView, 9))));
    }
}
