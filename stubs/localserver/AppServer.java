// Part of the local stand-in servers (see LocalServer): the points server (/points/), the app's own server (/), the country service, the ETH gas and BTC fee services.
// Answers from state.app: the device's country, the points account (verify codes, tracked
// addresses, wealth sign-up), push registrations, faucet requests, help/terms/privacy pages,
// the latest release and the fee tables.
// Login, sign-up and the other points calls need the device code of the app's native library.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AppServer implements LocalServer.Handler {
    private final JsonObject state;

    public AppServer(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        JsonObject app = state.getAsJsonObject("app");
        JsonObject points = app.getAsJsonObject("points");
        switch (path) {
            case "/country/":
                return app.get("country").getAsString();
            case "/app/version":
                return app.get("release").toString();
            case "/ethgas/json/ethgasAPI.json":
                return app.get("ethGas").toString();
            case "/btcfees/api/v1/fees/recommended":
                return app.get("btcFees").toString();
            case "/help":
            case "/terms":
            case "/privacy":
                return "<html><body>" + app.getAsJsonObject("pages").get(path.substring(1)).getAsString() + "</body></html>";
            case "/push/register":
                JsonObject registration = JsonParser.parseString(body).getAsJsonObject();
                app.getAsJsonObject("push").add(registration.get("token").getAsString(), registration.get("addresses"));
                return code(200);
            case "/faucet":
                return faucet(JsonParser.parseString(body).getAsJsonObject());
            case "/joinWealth":
                if (points.get("joinedWealth").getAsBoolean()) {
                    return code(20606);
                }
                points.addProperty("joinedWealth", true);
                points.addProperty("pts", points.get("pts").getAsInt() + points.get("wealthPts").getAsInt());
                JsonObject user = new JsonObject();
                user.add("pts", points.get("pts"));
                user.add("earnedPts", points.get("wealthPts"));
                JsonObject data = new JsonObject();
                data.add("user", user);
                JsonObject answer = JsonParser.parseString(code(200)).getAsJsonObject();
                answer.add("data", data);
                return answer.toString();
            case "/points/verify/":
            case "/points/verify":
                return method.equals("GET") ? requestCode(points, query) : checkCode(points, body);
            case "/points/api/trackWalletAddresses":
                JsonArray tracked = JsonParser.parseString(LocalServer.param(body, "addresses")).getAsJsonArray();
                for (JsonElement address : tracked) {
                    if (!points.getAsJsonArray("trackedAddresses").contains(address)) {
                        points.getAsJsonArray("trackedAddresses").add(address);
                    }
                }
                return code(200);
            default:
                return null;
        }
    }

    /** A verify code for sign-up (not for a known account) or a reset (only for a known account), checked later by its channel (email or telephone). */
    private String requestCode(JsonObject points, String query) {
        String type = LocalServer.param(query, "type");
        String who = LocalServer.param(query, "email", LocalServer.param(query, "telephone"));
        boolean known = points.getAsJsonArray("accounts").contains(new com.google.gson.JsonPrimitive(who));
        if (type.equals("signup") && known) {
            return code(21102);
        }
        if (type.equals("forgot") && !known) {
            return code(20003);
        }
        points.addProperty("pendingType", LocalServer.param(query, "email") != null ? "email" : "telephone");
        return code(200);
    }

    private String checkCode(JsonObject points, String body) {
        boolean ok = LocalServer.param(body, "type", "").equals(points.get("pendingType").getAsString())
                && LocalServer.param(body, "verifyCode", "").equals(points.get("verifyCode").getAsString());
        return code(ok ? 200 : 20402);
    }

    /** Records a faucet request of a token for an address; at most the state's limit per address and token. */
    private String faucet(JsonObject request) {
        JsonObject faucet = state.getAsJsonObject("app").getAsJsonObject("faucet");
        String key = request.get("address").getAsString().toLowerCase() + " " + request.get("token").getAsString();
        int count = faucet.getAsJsonObject("requests").has(key) ? faucet.getAsJsonObject("requests").get(key).getAsInt() : 0;
        if (count >= faucet.get("limit").getAsInt()) {
            return null;
        }
        faucet.getAsJsonObject("requests").addProperty(key, count + 1);
        return code(200);
    }

    private static String code(int code) {
        return "{\"code\":" + code + "}";
    }
}
