/*
 * Wraps an optional CookieJar that can be set or cleared at any time. With none set, loads give an
 * empty list and saves are dropped. With one set, saves pass straight through, and loads drop any
 * cookie whose name or value okhttp rejects as a header.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJarHolder {

    @Nullable
    public CookieJar cookieJar = null;

    public CookieStore() {
    }

    @Override
    public void clearCookieJar() {
        this.cookieJar = null;
    }

    @Override
    public void setCookieJar(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The field is read once so the null check and the calls use the same jar even if it is
        // replaced or cleared meanwhile.
        CookieJar cookieJar = this.cookieJar;
        if (null != cookieJar) {
            List<Cookie> cookies = cookieJar.loadForRequest(url);
            List<Cookie> checked = new ArrayList<>();
            for (Cookie cookie : cookies) {
                try {
                    // In order to check header validity, invalid header throws exception here.
                    new Headers.Builder().add(cookie.name(), cookie.value());
                    checked.add(cookie);
                } catch (IllegalArgumentException e) {
                    // cookies that are not valid header values are skipped
                }
            }
            return checked;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieJar cookieJar = this.cookieJar;
        if (null != cookieJar) {
            cookieJar.saveFromResponse(url, cookies);
        }
    }
}
