package unnamed;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves a DApp page's static resources (scripts, styles, images, fonts) through an HTTP disk
 * cache, so pages open again without downloading them anew. Other requests are left to the
 * WebView.
 */
public class WebCache {
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes. OkHttp evicts older entries once the cache passes this.
     */
    private static final long CACHE_SIZE = 50L * 1024 * 1024;
    /**
     * Matched against the lower-cased extension. A URL with no extension matches none of these and
     * is not intercepted.
     */
    private static final String[] STATIC_EXTENSIONS = {
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf"
    };

    private final OkHttpClient client;
    /**
     * volatile because it is written from the page-finished callback and read on the WebView's
     * request thread.
     */
    private volatile String pageUrl;

    public WebCache(Context context, String pageUrl) {
        this.pageUrl = pageUrl;
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "dapp_web_cache"), CACHE_SIZE))
                .build();
    }

    /** Remembers the loaded page, which later resource requests name as their referrer. */
    public void onPageFinished(String url) {
        pageUrl = url;
    }

    /** The resource from the cache or the network, or null when the WebView should load it. */
    public WebResourceResponse interceptRequest(String url) {
        // Locale.US so "PNG" matches "png", and no locale-specific case rules change the letters.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US);
        if (!isStatic(extension)) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (pageUrl != null) {
            builder.header("Referer", pageUrl);
        }
        try {
            // execute() blocks until the response arrives, so call this only off the UI thread.
            Response response = client.newCall(builder.build()).execute();
            // Error statuses and empty bodies go back to the WebView. Closing the response frees
            // its connection.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            MediaType type = response.body().contentType();
            // type/subtype leaves out the charset parameter, which WebResourceResponse takes
            // separately. With no Content-Type, the MIME type comes from the extension.
            String mimeType = type != null ? type.type() + "/" + type.subtype()
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String encoding = type != null && type.charset() != null ? type.charset().name() : "utf-8";
            // The response is not closed here; its body stream must stay open for the WebView to
            // read.
            return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isStatic(String extension) {
        for (String staticExtension : STATIC_EXTENSIONS) {
            if (staticExtension.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
