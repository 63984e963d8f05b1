package com.dapp.bean;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dapp.wallet.Message;
import com.dapp.wallet.Transaction;
import com.dapp.wallet.TypedData;
import com.just.agentweb.AgentWeb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

import unnamed.PersonalSignCallback;
import unnamed.TransactionSignCallback;
import unnamed.TrxSignCallback;
import unnamed.TypedDataCallback;

/**
 * The "qpocket" object that the injected Ethereum/QuarkChain provider calls to ask for
 * signatures. Each request carries the id the page waits on; the answer goes back through
 * onSignSuccessful or onSignError.
 */
public class SignCallbackJSInterface {
    public final AgentWeb agentWeb;
    public final TransactionSignCallback transactionSignCallback;
    public final PersonalSignCallback personalSignCallback;
    public final TrxSignCallback personalMessageCallback;
    public final TypedDataCallback typedDataCallback;

    public SignCallbackJSInterface(AgentWeb agentWeb, TransactionSignCallback transactionSignCallback,
                                   PersonalSignCallback personalSignCallback, TrxSignCallback personalMessageCallback,
                                   TypedDataCallback typedDataCallback) {
        this.agentWeb = agentWeb;
        this.transactionSignCallback = transactionSignCallback;
        this.personalSignCallback = personalSignCallback;
        this.personalMessageCallback = personalMessageCallback;
        this.typedDataCallback = typedDataCallback;
    }

    /** eth_sendTransaction; empty fields are left for the wallet to fill in. */
    @JavascriptInterface
    public void signTransaction(int callbackId, String recipient, String value, String nonce,
                                String gasLimit, String gasPrice, String payload) {
        try {
            // An empty nonce becomes -1, kept apart from a real nonce 0; empty value, gas price
            // and gas limit become zero.
            Transaction transaction = new Transaction(recipient, toBigInteger(value), toBigInteger(gasPrice),
                    toBigInteger(gasLimit).longValue(), TextUtils.isEmpty(nonce) ? -1 : toBigInteger(nonce).longValue(),
                    payload, callbackId);
            transactionSignCallback.onSignTransaction(transaction);
        } catch (NumberFormatException e) {
            // Malformed numbers answer the page at once instead of leaving it waiting on
            // callbackId.
            rejectRequest(callbackId, "invalid transaction");
        }
    }

    /** eth_sign: the data is signed as given. */
    @JavascriptInterface
    public void signMessage(int callbackId, String data) {
        // false: the data is signed with no message prefix.
        personalSignCallback.onSignMessage(new Message<>(data, callbackId, false));
    }

    /** personal_sign: the data is signed with the Ethereum message prefix. */
    @JavascriptInterface
    public void signPersonalMessage(int callbackId, String data) {
        // true: the message prefix is added before hashing.
        personalMessageCallback.onSignPersonalMessage(new Message<>(data, callbackId, true));
    }

    /** eth_signTypedData with the legacy array form [{type, name, value}, ...]. */
    @JavascriptInterface
    public void signTypedMessage(int callbackId, String data) {
        try {
            // The data must be a JSON array of objects, each with type, name and value; anything
            // else is rejected. Values keep their JSON form: string, number or boolean.
            JSONArray array = new JSONArray(data);
            TypedData[] typedData = new TypedData[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                typedData[i] = new TypedData(item.getString("type"), item.getString("name"), item.get("value"));
            }
            typedDataCallback.onSignTypedMessage(new Message<>(typedData, callbackId, false));
        } catch (JSONException e) {
            rejectRequest(callbackId, "invalid typed data");
        }
    }

    /** Hex ("0x..") or decimal; empty means zero. */
    private static BigInteger toBigInteger(String value) {
        if (TextUtils.isEmpty(value)) {
            return BigInteger.ZERO;
        }
        if (value.startsWith("0x") || value.startsWith("0X")) {
            // A bare "0x" reads as zero, since BigInteger throws on an empty digit string.
            return value.length() == 2 ? BigInteger.ZERO : new BigInteger(value.substring(2), 16);
        }
        // Anything not decimal throws NumberFormatException, which signTransaction turns into a
        // rejection.
        return new BigInteger(value);
    }

    /** Tells the page at once that its malformed request failed. */
    private void rejectRequest(int callbackId, String error) {
        WebView webView = agentWeb.getWebCreator().getWebView();
        // The error text sits inside double quotes with no escaping, so it must hold no quote or
        // backslash. Example: onSignError(7, "invalid transaction").
        String script = "onSignError(" + callbackId + ", \"" + error + "\")";
        // JavascriptInterface methods run off the WebView's thread, and evaluateJavascript must
        // run on it, hence post.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }
}
