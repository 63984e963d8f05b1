package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Parts of a page address.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** The site root of the address, e.g. "https://example.com/" for "https://example.com/a/b?c". */
    public static String baseUrl(String url) {
        Uri uri = Uri.parse(UrlNormalizer.normalize(url));
        // Without a host (e.g. empty input or a bare path), the input is handed back as given, not
        // in normalized form.
        if (TextUtils.isEmpty(uri.getHost())) {
            return url;
        }
        // -1 means no explicit port, so the scheme's default is left out.
        String port = uri.getPort() != -1 ? ":" + uri.getPort() : "";
        return uri.getScheme() + "://" + uri.getHost() + port + "/";
    }
}
