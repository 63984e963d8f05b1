package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;

/**
 * Texts and addresses shown for DApps: host names, icons and the line under a DApp's name.
 */
public final class DAppFormatter {
    private DAppFormatter() {
    }

    /** The host of the address, or the address itself when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri.parse finds no host in text without a scheme, such as a bare host name and path; in
        // that case the url itself is returned.
        String host = Uri.parse(UrlNormalizer.normalize(url)).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }

    /**
     * The icon of the DApp at url: the store's icon when the store lists it, else the site's
     * /favicon.ico.
     */
    public static String getIconUrl(Context context, String url) {
        // Searches each category table in turn, so every call reads the database.
        QWDApp cached = DAppCache.getCachedApp(context, url);
        if (cached != null && !TextUtils.isEmpty(cached.getIconUrl())) {
            return cached.getIconUrl();
        }
        // An empty icon field in the store row also falls back to the site's favicon.
        return UrlHelper.baseUrl(url) + "favicon.ico";
    }

    /** The favourite's address without its scheme and trailing slash. */
    public static String getDisplayUrl(Context context, DAppFavorite favorite) {
        String url = favorite.getUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Strips any scheme of URI syntax (a letter, then letters, digits, '+', '.' or '-'), not
        // only http and https.
        String display = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        // Only one trailing slash is cut: "host//" is shown as "host/".
        return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
    }

    /**
     * The description in the app's language (Chinese, Korean, else the default one), or the
     * address when there is no description.
     */
    public static String formatSubtitle(Context context, QWRecentDApp dApp) {
        String description = dApp.getDescription();
        // A translation is used only when it is non-empty; otherwise the default description
        // stays.
        if (ChannelUtils.isChinese(context) && !TextUtils.isEmpty(dApp.getDescriptionCn())) {
            description = dApp.getDescriptionCn();
        } else if (ChannelUtils.isKorean(context) && !TextUtils.isEmpty(dApp.getDescriptionKo())) {
            description = dApp.getDescriptionKo();
        }
        // Falls back to the URL when even the default description is empty.
        return TextUtils.isEmpty(description) ? dApp.getUrl() : description;
    }
}
