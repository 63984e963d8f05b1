// Stand-in for AgentWeb (com.just.agentweb, not served): builds a WebView inside a parent view with a thin
// progress bar and an error view, chains the middleware clients before the given clients, and offers the
// members the project calls (life cycle, back key, reload, JS interfaces, settings).
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public final class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final AgentBuilder builder;
    private final FrameLayout frame;
    private final WebView webView;
    private final ProgressBar progressBar;
    private final IAgentWebSettings agentWebSettings;
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();
    private final UrlLoader urlLoader = new UrlLoader();
    private final WebCreator webCreator = new WebCreator();
    private final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();
    private final IndicatorController indicatorController = new IndicatorController();

    private AgentWeb(AgentBuilder builder) {
        this.builder = builder;
        this.activity = builder.activity;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        if (builder.indicatorColor != 0) {
            progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(builder.indicatorColor), Gravity.START, ClipDrawable.HORIZONTAL));
        }
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.indicatorHeight, activity.getResources().getDisplayMetrics());
        progressBar.setVisibility(builder.indicatorEnabled ? View.VISIBLE : View.GONE);
        frame.addView(progressBar, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));

        if (builder.errorView != null) {
            builder.errorView.setVisibility(View.GONE);
            builder.errorView.setOnClickListener(v -> urlLoader.reload());
            frame.addView(builder.errorView, new FrameLayout.LayoutParams(-1, -1));
        }

        agentWebSettings = builder.webSettings != null ? builder.webSettings : new AgentWebSettingsImpl();
        agentWebSettings.toSetting(webView);
        if (agentWebSettings instanceof WebListenerManager) {
            ((WebListenerManager) agentWebSettings).setDownloader(webView, null);
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(chainClients());
        webView.setWebChromeClient(chainChromeClients());

        if (builder.parent != null) {
            ViewGroup.LayoutParams params = builder.layoutParams != null ? builder.layoutParams : new ViewGroup.LayoutParams(-1, -1);
            builder.parent.addView(frame, builder.index, params);
        }
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private WebViewClient chainClients() {
        WebViewClient last = new InnerWebClient();
        for (int i = builder.clientMiddlewares.length - 1; i >= 0; i--) {
            builder.clientMiddlewares[i].setDelegate(last);
            last = builder.clientMiddlewares[i];
        }
        return last;
    }

    private WebChromeClient chainChromeClients() {
        WebChromeClient last = new InnerChromeClient();
        for (int i = builder.chromeMiddlewares.length - 1; i >= 0; i--) {
            builder.chromeMiddlewares[i].setDelegate(last);
            last = builder.chromeMiddlewares[i];
        }
        return last;
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return agentWebSettings;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public IndicatorController getIndicatorController() {
        return indicatorController;
    }

    public final class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        public void onDestroy() {
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public final class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void reload() {
            if (builder.errorView != null) {
                builder.errorView.setVisibility(View.GONE);
            }
            webView.reload();
        }
    }

    public final class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public final class JsInterfaceHolder {
        /**
         * Adds the object to the page under the name. With STRICT_CHECK only objects that have
         * methods marked @JavascriptInterface are added.
         */
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            if (builder.securityType == SecurityType.STRICT_CHECK && !hasJsMethods(object)) {
                throw new IllegalArgumentException(object.getClass().getName() + " has no @JavascriptInterface method");
            }
            webView.addJavascriptInterface(object, name);
            return this;
        }

        private boolean hasJsMethods(Object object) {
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final class IndicatorController {
        public void setProgress(int progress) {
            if (!builder.indicatorEnabled) {
                return;
            }
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }

        /** Hides the progress bar until the next progress step. */
        public void finish() {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class InnerChromeClient extends WebChromeClient {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            PermissionInterceptor interceptor = builder.permissionInterceptor;
            if (interceptor != null && interceptor.intercept(webView.getUrl(), request.getResources(), "onPermissionRequest")) {
                request.deny();
            } else {
                request.grant(request.getResources());
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            indicatorController.setProgress(newProgress);
            if (builder.chromeClient != null) {
                builder.chromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (builder.chromeClient != null) {
                builder.chromeClient.onReceivedTitle(view, title);
            }
        }
    }

    /**
     * Only URL overrides, page start and page finish reach the client given to the builder, and
     * only progress and title reach the given chrome client; AgentWeb's own clients pass the other
     * callbacks on as well.
     */
    private final class InnerWebClient extends WebViewClient {
        private boolean mainFrameError;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isOtherApp(url)) {
                return true;
            }
            return builder.webViewClient != null && builder.webViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /** Links to other apps are swallowed when unknown links are intercepted or other pages are disallowed. */
        private boolean isOtherApp(String url) {
            String scheme = Uri.parse(url).getScheme();
            boolean web = scheme == null || scheme.startsWith("http") || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
            // No app is ever opened or asked about: such a link is either swallowed or left to the
            // WebView, whereas AgentWeb launches other apps and, with ASK, prompts the user first.
            return !web && (builder.interceptUnknownUrl || builder.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mainFrameError = false;
            if (builder.webViewClient != null) {
                builder.webViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (builder.errorView != null) {
                builder.errorView.setVisibility(mainFrameError ? View.VISIBLE : View.GONE);
            }
            if (builder.webViewClient != null) {
                builder.webViewClient.onPageFinished(view, url);
            }
        }

        /**
         * Only the request overload, which WebView calls from API 23 on, is handled, so on older
         * devices the error view never appears; AgentWeb also handles the older overload.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                mainFrameError = true;
                if (builder.errorView != null) {
                    builder.errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static final class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        int index = -1;
        ViewGroup.LayoutParams layoutParams;
        boolean indicatorEnabled;
        int indicatorColor;
        int indicatorHeight = 2;
        IAgentWebSettings webSettings;
        WebViewClient webViewClient;
        WebChromeClient chromeClient;
        PermissionInterceptor permissionInterceptor;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;
        View errorView;
        MiddlewareWebChromeBase[] chromeMiddlewares = new MiddlewareWebChromeBase[0];
        MiddlewareWebClientBase[] clientMiddlewares = new MiddlewareWebClientBase[0];
        DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            indicatorEnabled = true;
            indicatorColor = color;
            indicatorHeight = heightDp;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings webSettings) {
            this.webSettings = webSettings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            chromeMiddlewares = append(chromeMiddlewares, middleware);
            return this;
        }

        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            clientMiddlewares = append(clientMiddlewares, middleware);
            return this;
        }

        private static <T> T[] append(T[] array, T item) {
            T[] result = java.util.Arrays.copyOf(array, array.length + 1);
            result[array.length] = item;
            return result;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    /** The built settings; ready() makes the WebView, go(url) loads the page. */
    public static final class PreAgentWeb {
        private final AgentBuilder builder;
        private AgentWeb agentWeb;

        PreAgentWeb(AgentBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            if (agentWeb == null) {
                agentWeb = new AgentWeb(builder);
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.urlLoader.loadUrl(url);
            return agentWeb;
        }
    }
}
