// Part of the local stand-in servers (see LocalServer): the QuarkChain node's JSON-RPC (/qkc).
package localserver;

import com.google.gson.JsonObject;

public class QkcNode implements LocalServer.Handler {
    private final JsonObject state;

    public QkcNode(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
