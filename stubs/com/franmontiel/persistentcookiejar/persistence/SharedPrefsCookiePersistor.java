// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which is not served:
// keeps cookies in SharedPreferences, one entry per cookie, keyed by scheme, domain, path and name.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }

    public SharedPrefsCookiePersistor(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), (String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(createCookieKey(cookie), encode(cookie));
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(createCookieKey(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    /**
     * Values are stored as Set-Cookie text, not as the library's own serialized cookie form, and
     * the two formats don't mix.
     */
    private static String encode(Cookie cookie) {
        // Cookie.toString() gives the Set-Cookie form, which Cookie.parse reads back.
        return cookie.toString();
    }

    /**
     * Unlike the library, decoding uses the key: the URL built from it is what Cookie.parse checks
     * the cookie against.
     */
    private static Cookie decode(String key, String value) {
        if (value == null) {
            return null;
        }
        int end = key.lastIndexOf('|');
        HttpUrl url = HttpUrl.parse(end > 0 ? key.substring(0, end) : key);
        return url == null ? null : Cookie.parse(url, value);
    }
}
