package unnamed;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Finds a site's icon from the links in its page head.
 */
public final class FaviconFetcher {
    /**
     * Tried in this order, so apple-touch icons win over plain icons.
     */
    private static final String[] ICON_LINKS = {
            "link[rel=apple-touch-icon]", "link[rel=apple-touch-icon-precomposed]", "link[rel=icon]", "link[rel=shortcut icon]"
    };

    private FaviconFetcher() {
    }

    /**
     * The absolute address of the first icon the page at url declares, or "" when it declares
     * none. Network and parse failures are thrown.
     */
    public static String fetchIcon(String url) throws Exception {
        // 3000 ms limit for connecting and reading the page.
        Document document = Jsoup.connect(url).timeout(3000).get();
        for (String selector : ICON_LINKS) {
            Element link = document.head().selectFirst(selector);
            if (link != null) {
                // absUrl resolves a relative href against the page address and gives "" when it
                // cannot, so the next selector is tried.
                String href = link.absUrl("href");
                if (!TextUtils.isEmpty(href)) {
                    return href;
                }
            }
        }
        return "";
    }
}
