// Stand-in for AgentWeb's MiddlewareWebChromeBase (AgentWeb is not served): a WebChromeClient that hands each
// call on to the next client of the chain.
package com.just.agentweb;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes on only these three calls, unlike AgentWeb's, which passes on every call; others get
 * WebChromeClient's defaults.
 */
public class MiddlewareWebChromeBase extends WebChromeClient {
    private WebChromeClient next;

    void setDelegate(WebChromeClient next) {
        this.next = next;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return next != null ? next.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (next != null) {
            next.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (next != null) {
            next.onReceivedTitle(view, title);
        }
    }
}
