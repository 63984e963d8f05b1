/*
 * Receives signing requests from page script through two JavaScript-bridge methods and passes each
 * to the LedgerCallback as a Message carrying the payload, the page's callback id and a personal
 * flag. A transaction always goes with the flag false, and a message goes with the caller's header
 * choice. An empty or null payload never reaches the callback; the page's onSignError is called
 * with the same id instead.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dapp.wallet.Message;
import com.just.agentweb.AgentWeb;

/**
 * The "qpocket" object that the injected TRON provider (tronWeb.trx.sign) calls: a transaction
 * as JSON, or a hex message, with or without the TRON message header.
 */
public class WatchJSInterface {
    public final AgentWeb agentWeb;
    public final LedgerCallback callback;

    public WatchJSInterface(AgentWeb agentWeb, LedgerCallback callback) {
        this.agentWeb = agentWeb;
        this.callback = callback;
    }

    @JavascriptInterface
    public void signTransaction(int callbackId, String transactionJson) {
        request(callbackId, transactionJson, false);
    }

    @JavascriptInterface
    public void signMessage(int callbackId, String message, boolean useTronHeader) {
        request(callbackId, message, useTronHeader);
    }

    private void request(int callbackId, String data, boolean isPersonal) {
        if (TextUtils.isEmpty(data)) {
            WebView webView = agentWeb.getWebCreator().getWebView();
            String script = "onSignError(" + callbackId + ", \"empty request\")";
            // Bridge methods run off the WebView's own thread, and evaluateJavascript must run on
            // it, so the call is posted.
            webView.post(() -> webView.evaluateJavascript(script, null));
            return;
        }
        callback.onSignRequest(new Message<>(data, callbackId, isPersonal));
    }
}
