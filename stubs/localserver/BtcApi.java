// Part of the local stand-in servers (see LocalServer): the BTC API (/btc/).
package localserver;

import com.google.gson.JsonObject;

public class BtcApi implements LocalServer.Handler {
    private final JsonObject state;

    public BtcApi(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
