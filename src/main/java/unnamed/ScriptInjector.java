/*
 * Builds the provider script by filling placeholders in a raw template resource, read once and
 * cached, with the current configuration. fetchResource downloads a page with its own client,
 * decodes HTML in its declared charset or UTF-8, and inserts the script right after the opening
 * head tag, or at the very start when there is none. Without a configuration the script is empty
 * and every fetch reports failure.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.selmedex.qpocket.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the web3 provider script for the wallet's chain and puts it into DApp pages: either into
 * an HTML page fetched here, before the page's own scripts, or straight into the loaded page.
 */
public class ScriptInjector {
    /**
     * Redirects are not followed, so a 3xx answer counts as unsuccessful and the fetch reports
     * failure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .followRedirects(false)
            .build();
    private final Context context;
    /**
     * Volatile and copied to a local before use, so one script is built from a single
     * configuration even if setConfig runs concurrently.
     */
    private volatile ProviderConfig config;
    private String template;

    public ScriptInjector(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(ProviderConfig config) {
        this.config = config;
    }

    /**
     * The provider script for the current wallet; "" until the wallet is known.
     */
    public String getInjectionScript(Context context) {
        ProviderConfig current = config;
        if (current == null) {
            return "";
        }
        // Only the address and RPC URL pass through escape, which doubles backslashes, escapes
        // double quotes with a backslash and turns null into an empty string.
        return loadTemplate(context)
                .replace("__ADDRESS__", escape(current.getWalletAddress()))
                .replace("__RPC_URL__", escape(current.getRpcUrl()))
                .replace("__CHAIN_ID__", String.valueOf(current.getChainId()))
                .replace("__COIN_TYPE__", String.valueOf(current.getCoinType()));
    }

    /**
     * Synchronized so concurrent first calls read the resource once; while it cannot be read, each
     * call throws IllegalStateException.
     */
    private synchronized String loadTemplate(Context context) {
        if (template == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.dapp_provider)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                template = out.toString("UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the provider script", e);
            }
        }
        return template;
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Fetches the page at url with the WebView's user agent and puts the provider script at the
     * start of its head. Anything but a successful HTML answer comes back failed.
     */
    public FetchedResource fetchResource(String url, String userAgent) throws IOException {
        String script = getInjectionScript(context);
        if (TextUtils.isEmpty(script)) {
            return FetchedResource.failure();
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            MediaType type = response.body() != null ? response.body().contentType() : null;
            // Only a 2xx answer whose subtype is exactly html is rewritten; e.g.
            // application/xhtml+xml has subtype xhtml+xml and is refused.
            if (!response.isSuccessful() || type == null || !"html".equals(type.subtype())) {
                return FetchedResource.failure();
            }
            Charset charset = type.charset(Charset.forName("UTF-8"));
            String html = new String(response.body().bytes(), charset);
            // The page is reported as UTF-8 whatever charset it was decoded from.
            return new FetchedResource(false, injectScript(html, script), "text/html", "UTF-8");
        }
    }

    private static String injectScript(String html, String script) {
        String tag = "<script>" + script + "</script>";
        // Searching a lowercased copy lets <HEAD> match too; e.g. for <html><head lang=en>, end is
        // the index of that tag's closing bracket and the script goes right after it.
        String lower = html.toLowerCase();
        int head = lower.indexOf("<head");
        if (head >= 0) {
            int end = lower.indexOf('>', head);
            if (end >= 0) {
                return html.substring(0, end + 1) + tag + html.substring(end + 1);
            }
        }
        return tag + html;
    }
}
