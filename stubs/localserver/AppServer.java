// Part of the local stand-in servers (see LocalServer): the points server (/points/), the app's own server (/), the country service, the ETH gas and BTC fee services.
package localserver;

import com.google.gson.JsonObject;

public class AppServer implements LocalServer.Handler {
    private final JsonObject state;

    public AppServer(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
