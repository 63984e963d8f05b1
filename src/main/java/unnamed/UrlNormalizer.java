package unnamed;

import android.text.TextUtils;

/**
 * Puts typed or listed DApp addresses in the form the browser loads: trimmed, with a scheme.
 */
public final class UrlNormalizer {
    private UrlNormalizer() {
    }

    /** "" for an empty address; "http://" is added when the address has no scheme. */
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.contains("://")) {
            trimmed = "http://" + trimmed;
        }
        return trimmed;
    }
}
