// Part of the local stand-in servers (see LocalServer): LeanCloud's REST API (/leancloud/1.1/classes/...).
package localserver;

import com.google.gson.JsonObject;

public class LeanCloud implements LocalServer.Handler {
    private final JsonObject state;

    public LeanCloud(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return null;
    }
}
