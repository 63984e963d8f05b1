// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which is not served: one stored object, as
// the REST API returns it.
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVObject {
    private final String className;
    private final JSONObject data;
    private JSONObject pendingOps = new JSONObject();

    public AVObject(String className) {
        this(className, new JSONObject());
    }

    public AVObject(String className, JSONObject data) {
        this.className = className;
        this.data = data;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return data.optString("objectId", null);
    }

    public Object get(String key) {
        return data.isNull(key) ? null : data.opt(key);
    }

    public boolean has(String key) {
        return data.has(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        return data.optInt(key, 0);
    }

    public long getLong(String key) {
        return data.optLong(key, 0L);
    }

    public double getDouble(String key) {
        return data.optDouble(key, 0d);
    }

    public boolean getBoolean(String key) {
        return data.optBoolean(key, false);
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A reference to a stored object, to change and save it without reading it first.
     */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.put("objectId", objectId);
        return object;
    }

    /**
     * Adds one to the number under key, here and, on save, on the server.
     */
    public void increment(String key) {
        put(key, getLong(key) + 1);
        try {
            pendingOps.put(key, new JSONObject().put("__op", "Increment").put("amount", 1));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sends the changes made since the last save to the server.
     */
    public void save() throws AVException {
        String server = AVOSCloud.getServer();
        String objectId = getObjectId();
        if (server == null || server.isEmpty()) {
            throw new AVException("LeanCloud server address is not set");
        }
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(server);
        if (base == null) {
            throw new AVException("bad LeanCloud server address: " + server);
        }
        okhttp3.HttpUrl.Builder url = base.newBuilder().addPathSegments("1.1/classes/" + className);
        if (objectId != null) {
            url.addPathSegment(objectId);
        }
        // Only increment() fills pendingOps, so values set with put() are not sent, where the
        // LeanCloud SDK saves them too; after a POST the new objectId is not read back, unlike the
        // SDK.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json; charset=utf-8"), pendingOps.toString());
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url.build())
                .method(objectId != null ? "PUT" : "POST", body)
                .build();
        try (okhttp3.Response response = AVQuery.CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AVException("save of " + className + " failed: HTTP " + response.code());
            }
        } catch (java.io.IOException e) {
            throw new AVException("save of " + className + " failed", e);
        }
        pendingOps = new JSONObject();
    }

    JSONObject getData() {
        return data;
    }
}
