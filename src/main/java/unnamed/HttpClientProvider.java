/*
 * Lazily builds one OkHttpClient with 30-second connect, read and write timeouts, and hands that
 * same instance to every caller.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One shared OkHttp client for plain HTTP requests, so connections and threads are reused.
 */
public final class HttpClientProvider {
    private static volatile OkHttpClient client;

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        // Double-checked locking: the volatile field lets callers skip the lock once the client
        // exists, and the inner check stops two threads that both saw null from building two
        // clients.
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
