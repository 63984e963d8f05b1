/*
 * Builds a JSON-RPC 2.0 body of jsonrpc, method, params and id, posts it to the configured url
 * through one OkHttp client shared by all instances, and parses the reply with Gson into the
 * requested response class. Ids come from a counter shared by all instances, so each request from
 * this process gets a distinct, increasing id. A failed HTTP status, a missing body or a reply
 * that parses to null raises IOException.
 */
package unnamed;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends JSON-RPC 2.0 requests by HTTP POST to one node address. With includeRawResponse the
 * response text is kept on the parsed response.
 */
public class RpcRequestBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /**
     * Created lazily in client() under the class lock and then reused, so every builder shares its
     * connection pool and 30-second timeouts.
     */
    private static OkHttpClient sharedClient;

    private final String url;
    private final boolean includeRawResponse;
    private final Gson gson = new Gson();

    public RpcRequestBuilder(String url) {
        this(url, false);
    }

    public RpcRequestBuilder(String url, boolean includeRawResponse) {
        this.url = url;
        this.includeRawResponse = includeRawResponse;
    }

    private static synchronized OkHttpClient client() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sharedClient;
    }

    public String getUrl() {
        return url;
    }

    public <T extends Response<?>> T send(String method, List<?> params, Class<T> responseType) throws IOException {
        // LinkedHashMap keeps insertion order, so the fields are serialized as jsonrpc, method,
        // params, id.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("jsonrpc", "2.0");
        body.put("method", method);
        body.put("params", params);
        body.put("id", NEXT_ID.getAndIncrement());
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        try (okhttp3.Response response = client().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("JSON-RPC " + method + " failed: HTTP " + response.code());
            }
            String text = responseBody.string();
            // Gson returns null for an empty text, which becomes the IOException below.
            T result = gson.fromJson(text, responseType);
            if (result == null) {
                throw new IOException("JSON-RPC " + method + ": empty response");
            }
            if (includeRawResponse) {
                result.setRawResponse(text);
            }
            return result;
        }
    }
}
