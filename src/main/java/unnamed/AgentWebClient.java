/*
 * Serves as the WebView client that injects a script into pages and routes requests through a
 * fetcher and a web cache. A jsInjected flag, guarded by lock, records whether the current page
 * already got the script. onPageStarted and URL overrides clear the flag. A successful fetch in
 * interceptResource or a script run in onLoadResource sets it. Requests that interception does not
 * answer go to the delegate's web cache, and page completion is reported to that cache as well.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.just.agentweb.MiddlewareWebClientBase;

import com.selmedex.qpocket.R;
import java.io.ByteArrayInputStream;

import okhttp3.HttpUrl;

public class AgentWebClient extends MiddlewareWebClientBase {

    /**
     * True once the current page has received injected content; every write happens under lock
     * because WebView callbacks arrive on more than one thread.
     */
    public boolean jsInjected = false;
    public WebSettings webSettings;
    public WebCacheHost delegate;
    public ScriptInjector jsInjector;

    public final Object lock = new Object();

    public AgentWebClient(WebCacheHost delegate) {
        this.delegate = delegate;
    }

    /**
     * Fetches the URL through the injector with the WebView's user agent and wraps the body as a
     * response. An unparsable URL, a null or failed result, or any thrown exception yields null,
     * so the caller falls through to the web cache.
     */
    public final WebResourceResponse interceptResource(String url) {
        HttpUrl parsedUrl = HttpUrl.parse(url);
        if (parsedUrl == null) {
            return null;
        }
        FetchedResource response;
        try {
            response = jsInjector.fetchResource(parsedUrl.toString(), webSettings.getUserAgentString());
            if (response == null || response.failed) {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        // The body string becomes bytes in the platform default charset, while the declared
        // encoding comes from the fetched resource.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(response.body.getBytes());
        WebResourceResponse webResourceResponse = new WebResourceResponse(response.mimeType, response.encoding, inputStream);
        // A page served this way counts as injected, so onLoadResource will not run the script
        // again for it.
        synchronized (lock) {
            jsInjected = true;
        }
        return webResourceResponse;
    }

    public void resetLoadingFlag(){
        synchronized (lock){
            jsInjected = false;
        }
    }

    public void setJsInjector(ScriptInjector injector) {
        this.jsInjector = injector;
    }

    public void setWebSettings(WebSettings settings) {
        webSettings = settings;
    }

    /**
     * Clears the injection flag for the coming navigation, then decides whether to claim the URL.
     * Anything not starting with http (which includes https) is claimed without being loaded here,
     * and a main-frame redirect is claimed and reloaded through loadUrl. For example, tel:1
     * returns true and loads nothing, while an https link that is not a redirect returns false.
     */
    public final boolean overrideUrl(WebView view, String url, boolean isForMainFrame, boolean isRedirect){
        synchronized (lock){
            resetLoadingFlag();
        }

        boolean shouldOverride = !url.startsWith("http");
        String targetUrl = "";
        if (isForMainFrame && isRedirect) {
            // redirected main-frame requests are loaded again in this view
            shouldOverride = true;
            targetUrl = url;
        }
        if (shouldOverride && !TextUtils.isEmpty(targetUrl)) {
            view.loadUrl(targetUrl);
        }
        return shouldOverride;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final boolean handleRequest(WebView view, WebResourceRequest request){
        // Without a request or a view nothing is claimed; the redirect flag is read only on API 24
        // and later.
        if (request != null && view != null){
            return overrideUrl(view, request.getUrl().toString(),request.isForMainFrame(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect());
        }
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        // Runs the injection script once per page, at the first script, stylesheet or JSON
        // resource. The flag is checked and set inside lock so that two callbacks cannot both
        // inject.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(".js") || url.contains(".css") || url.contains("json")) {
                synchronized (lock) {
                    if (!jsInjected) {
                        String jsCode = jsInjector.getInjectionScript(view.getContext());
                        if (Build.VERSION.SDK_INT >= 19) {
                            view.evaluateJavascript(jsCode, s -> {
                                String value = "-----" + s;
                            });
                        } else {
                            view.loadUrl(jsCode);
                        }
                        jsInjected = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (delegate != null){
            delegate.getWebCache().onPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        resetLoadingFlag();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Host-name mismatches that ChannelUtils accepts continue silently. Every other error
        // waits on the user, whose choice in the dialog either cancels the load or proceeds with
        // it.
        if (error.getPrimaryError() == SslError.SSL_IDMISMATCH && ChannelUtils.isAllowedSslError(error)) {
            handler.proceed();
        } else {
            String message = String.format(view.getContext().getResources().getString(R.string.dapp_ssl_message), view.getUrl());
            ConfirmDialog dialog = new ConfirmDialog(view.getContext());
            dialog.setTitle(R.string.dapp_ssl_title);
            dialog.setContent(message);
            dialog.setLeftButton(R.string.dapp_ssl_cancel, v -> {
                handler.cancel();
                dialog.dismiss();
            });
            dialog.setRightButton(R.string.dapp_ssl_continue, v -> {
                handler.proceed();
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);

        // A scale jump of more than 7 is undone by setting the initial scale to the old-to-new
        // ratio as a percentage; for example, 1.0 to 10.0 gives 10.
        if (newScale - oldScale > 7.0f) {
            float webscale = (oldScale / newScale) * 100;
            view.setInitialScale((int) webscale);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleRequest(view, request) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The old API path cannot tell main frames or redirects apart, so only the non-http rule
        // applies.
        return overrideUrl(view, url, false, false) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only requests made before the page is marked injected try the injector, and images,
        // scripts, styles and JSON never do; every other request goes straight to the cache.
        if (!jsInjected && !TextUtils.isEmpty(url) && !url.endsWith(".png") && !url.endsWith(".jpg")
                && !url.endsWith(".json") && !url.endsWith(".js") && !url.endsWith(".css")) {
            WebResourceResponse response = interceptResource(url);
            if (response != null) {
                return response;
            }
        }

        if (delegate != null){
            // Whatever the cache returns is cast to a WebResourceResponse; null lets the WebView
            // load the URL normally.
            return (WebResourceResponse) delegate.getWebCache().interceptRequest(url);
        }

        return null;
    }
}
