// Part of the local stand-in servers (see LocalServer): CoinGecko (/coingecko/api/v3/...) and the three news feeds (/rss/...).
package localserver;

import com.google.gson.JsonObject;

public class Market implements LocalServer.Handler {
    private final JsonObject state;

    public Market(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
