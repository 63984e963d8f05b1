package unnamed;

import android.app.Activity;
import android.webkit.WebSettings;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.MiddlewareWebClientBase;

/**
 * Wires the DApp browser's AgentWeb: the client that injects the web3 provider, the provider's
 * settings for the current wallet, and the cache for the page's static resources.
 */
public class AgentWebHelper implements WebCacheHost {
    public final String url;
    public final Activity activity;
    public ScriptInjector scriptInjector;
    public WebCache webCache;
    public AgentWebClient webClient;
    public AgentWeb agentWeb;

    public AgentWebHelper(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    /**
     * Must run before createMiddleware and setConfig, which both use scriptInjector.
     */
    public void init() {
        scriptInjector = new ScriptInjector(activity);
        webCache = new WebCache(activity, url);
    }

    /** The client that puts the provider script into the pages; one per AgentWeb. */
    public MiddlewareWebClientBase createMiddleware() {
        // Each call makes a new client and replaces webClient, so setWebSettings reaches only the
        // latest one.
        webClient = new AgentWebClient(this);
        webClient.setJsInjector(scriptInjector);
        return webClient;
    }

    public void setConfig(ProviderConfig config) {
        scriptInjector.setConfig(config);
    }

    public void setWebSettings(WebSettings settings) {
        // Only valid after createMiddleware; webClient is null before that.
        webClient.setWebSettings(settings);
    }

    public void bindAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Hides the page's progress bar until the next progress step. */
    public void hideProgress() {
        // Does nothing until bindAgentWeb has been called.
        if (agentWeb != null) {
            agentWeb.getIndicatorController().finish();
        }
    }

    @Override
    public WebCache getWebCache() {
        return webCache;
    }
}
