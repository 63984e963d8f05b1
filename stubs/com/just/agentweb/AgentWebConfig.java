// Stand-in for AgentWeb's AgentWebConfig (AgentWeb is not served): where the web views keep their
// cache, and clearing their cookies.
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.File;

public class AgentWebConfig {
    public static boolean DEBUG = false;
    public static final String AGENTWEB_CACHE_PATCH = "/agentweb-cache";

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + AGENTWEB_CACHE_PATCH;
    }

    public static String getExternalCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir.getAbsolutePath() : getCachePath(context)) + AGENTWEB_CACHE_PATCH;
    }

    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(callback);
        cookieManager.flush();
    }
}
