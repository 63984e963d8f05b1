package unnamed;

import okhttp3.CookieJar;

/**
 * A CookieJar that hands its work to a replaceable delegate jar.
 */
public interface CookieJarHolder extends CookieJar {

    /**
     * Replaces the jar that cookie loads and saves are handed to.
     */
    void setCookieJar(CookieJar cookieJar);

    void clearCookieJar();
}
