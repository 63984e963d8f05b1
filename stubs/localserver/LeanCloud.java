// Part of the local stand-in servers (see LocalServer): LeanCloud's REST API (/leancloud/1.1/classes/...).
// GET /1.1/classes/{class}?where=&order=&skip=&limit= answers {"results": [...]} from the objects of
// state.leancloud.{class}, filtered (equality, $in, $regex with $options, $or), ordered ("a,-b"),
// skipped and limited; PUT /1.1/classes/{class}/{objectId} applies Increment operations and plain values.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LeanCloud implements LocalServer.Handler {
    private static final String CLASSES = "/leancloud/1.1/classes/";

    private final JsonObject state;

    public LeanCloud(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        if (!path.startsWith(CLASSES)) {
            return null;
        }
        String[] parts = path.substring(CLASSES.length()).split("/");
        JsonArray objects = state.getAsJsonObject("leancloud").getAsJsonArray(parts[0]);
        if (objects == null) {
            objects = new JsonArray();
            state.getAsJsonObject("leancloud").add(parts[0], objects);
        }
        // Only a PUT to one objectId changes data. Any other method, POST included, is answered as
        // a query, so no object can be created here, unlike LeanCloud, where a POST to a class
        // creates one.
        if (method.equals("PUT") && parts.length > 1) {
            for (JsonElement element : objects) {
                JsonObject object = element.getAsJsonObject();
                if (parts[1].equals(object.get("objectId").getAsString())) {
                    update(object, JsonParser.parseString(body).getAsJsonObject());
                    return "{\"objectId\":\"" + parts[1] + "\"}";
                }
            }
            return null;
        }
        JsonObject where = JsonParser.parseString(LocalServer.param(query, "where", "{}")).getAsJsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : objects) {
            if (matches(element.getAsJsonObject(), where)) {
                found.add(element.getAsJsonObject());
            }
        }
        String order = LocalServer.param(query, "order");
        if (order != null) {
            found.sort((a, b) -> {
                for (String key : order.split(",")) {
                    String field = key.startsWith("-") ? key.substring(1) : key;
                    int c = compare(a.get(field), b.get(field));
                    if (c != 0) {
                        return key.startsWith("-") ? -c : c;
                    }
                }
                return 0;
            });
        }
        int skip = Integer.parseInt(LocalServer.param(query, "skip", "0"));
        // The default of 100 is LeanCloud's, but no upper bound is put on limit here, unlike
        // LeanCloud, which caps it.
        int limit = Integer.parseInt(LocalServer.param(query, "limit", "100"));
        JsonArray results = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            results.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer.toString();
    }

    private static boolean matches(JsonObject object, JsonObject where) {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            if (condition.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement alternative : condition.getValue().getAsJsonArray()) {
                    any |= matches(object, alternative.getAsJsonObject());
                }
                if (!any) {
                    return false;
                }
                continue;
            }
            JsonElement actual = object.get(condition.getKey());
            JsonElement expected = condition.getValue();
            // Only $in and $regex are read as operators. An operator object such as $gt or $ne is
            // compared as a plain value here, unlike LeanCloud, which applies it.
            if (expected.isJsonObject() && expected.getAsJsonObject().has("$in")) {
                boolean any = false;
                for (JsonElement value : expected.getAsJsonObject().getAsJsonArray("$in")) {
                    any |= equal(actual, value);
                }
                if (!any) {
                    return false;
                }
            } else if (expected.isJsonObject() && expected.getAsJsonObject().has("$regex")) {
                JsonObject regex = expected.getAsJsonObject();
                int flags = regex.has("$options") && regex.get("$options").getAsString().contains("i") ? Pattern.CASE_INSENSITIVE : 0;
                if (actual == null || !actual.isJsonPrimitive()
                        || !Pattern.compile(regex.get("$regex").getAsString(), flags).matcher(actual.getAsString()).find()) {
                    return false;
                }
            } else if (!equal(actual, expected)) {
                return false;
            }
        }
        return true;
    }

    /** A value equals the expected one, or, for an array, holds it. */
    private static boolean equal(JsonElement actual, JsonElement expected) {
        if (actual != null && actual.isJsonArray()) {
            for (JsonElement item : actual.getAsJsonArray()) {
                if (equal(item, expected)) {
                    return true;
                }
            }
            return false;
        }
        return compare(actual, expected) == 0 && actual != null;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private static void update(JsonObject object, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            JsonElement value = change.getValue();
            // Only Increment is applied as an operation. Any other __op object is stored as the
            // field's value, and updatedAt is not touched, unlike LeanCloud.
            if (value.isJsonObject() && "Increment".equals(value.getAsJsonObject().get("__op").getAsString())) {
                long old = object.has(change.getKey()) ? object.get(change.getKey()).getAsLong() : 0;
                object.addProperty(change.getKey(), old + value.getAsJsonObject().get("amount").getAsLong());
            } else {
                object.add(change.getKey(), value);
            }
        }
    }
}
