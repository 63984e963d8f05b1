// Part of the local stand-in servers (see LocalServer): Etherscan's account API (/etherscan/).
package localserver;

import com.google.gson.JsonObject;

public class Etherscan implements LocalServer.Handler {
    private final JsonObject state;

    public Etherscan(JsonObject state, EthNode eth) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
