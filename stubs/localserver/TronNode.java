// Part of the local stand-in servers (see LocalServer): the TRON node's HTTP API (/trx/wallet/...) and the TRON explorer (/tronscan/api/...).
package localserver;

import com.google.gson.JsonObject;

public class TronNode implements LocalServer.Handler {
    private final JsonObject state;

    public TronNode(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
