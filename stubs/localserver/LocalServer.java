// Stand-in for every server the app calls (nodes, explorers, market, news, LeanCloud, points and the
// app's own server), which cannot be had here. It listens on 127.0.0.1:8545, the default of every
// AppConfig server setting, and computes each answer from the state in state.json beside it and the
// request. Run alone: see the README.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalServer {

    /** One server's calls: the answer's body for a request (its whole path), or null for none. */
    public interface Handler {
        String handle(String method, String path, String query, String body) throws Exception;
    }

    /** A node's JSON-RPC methods: a method's result, null for a method not served; an IllegalArgumentException is the call's error. */
    interface Rpc {
        JsonElement call(String method, JsonArray params);
    }

    /** The JSON-RPC 2.0 answer to the request in body, or null for a method not served. */
    static String rpc(String body, Rpc rpc) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", request.get("id"));
        try {
            JsonElement result = rpc.call(request.get("method").getAsString(), params);
            if (result == null) {
                return null;
            }
            answer.add("result", result);
        } catch (IllegalArgumentException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32000);
            error.addProperty("message", e.getMessage());
            answer.add("error", error);
        }
        return answer.toString();
    }

    public static final String STATE_FILE = "stubs/localserver/state.json";

    /** The whole state, read from the data file; handlers change it under its lock. */
    public final JsonObject state;
    private final HttpServer server;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();

    private LocalServer(int port, File stateFile) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        EthNode eth = new EthNode(state);
        handlers.put("/eth", eth);
        handlers.put("/etherscan/", new Etherscan(state, eth));
        QkcNode qkc = new QkcNode(state);
        handlers.put("/qkc", qkc);
        TronNode tron = new TronNode(state);
        handlers.put("/trx/", tron);
        handlers.put("/tronscan/", tron);
        handlers.put("/btc/", new BtcApi(state));
        Market market = new Market(state);
        handlers.put("/coingecko/", market);
        handlers.put("/rss/", market);
        handlers.put("/leancloud", new LeanCloud(state));
        AppServer app = new AppServer(state);
        handlers.put("/", app);
    }

    /** Starts the stand-in on the port with the state of the file. */
    public static LocalServer start(int port, File stateFile) throws IOException {
        LocalServer local = new LocalServer(port, stateFile);
        local.server.start();
        return local;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        try {
            Handler handler = null;
            String prefix = "";
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
                String key = entry.getKey();
                boolean whole = path.startsWith(key) && (key.endsWith("/") || path.length() == key.length() || path.charAt(key.length()) == '/');
                if (whole && key.length() > prefix.length()) {
                    prefix = entry.getKey();
                    handler = entry.getValue();
                }
            }
            synchronized (state) {
                answer = handler == null ? null : handler.handle(exchange.getRequestMethod(), path, query == null ? "" : query, body);
            }
            if (answer == null) {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"error\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<?xml") ? "application/rss+xml; charset=utf-8" : answer.startsWith("<") ? "text/html; charset=utf-8"
                : answer.startsWith("{") || answer.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A parameter of a query string, decoded; def when absent. */
    static String param(String query, String name, String def) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return def;
    }

    static String param(String query, String name) {
        return param(query, name, null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        start(8545, new File(args.length > 0 ? args[0] : STATE_FILE));
        System.out.println("stand-in servers on http://127.0.0.1:8545");
    }
}
