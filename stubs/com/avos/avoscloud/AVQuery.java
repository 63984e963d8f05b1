// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which is not served: reads the objects of a
// class from the LeanCloud REST server set in AVOSCloud, then filters, orders, skips and limits
// them as the query says.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AVQuery<T extends AVObject> {
    /**
     * Where results may come from: NETWORK_ELSE_CACHE falls back to the last results of the same
     * query when the server cannot be reached.
     */
    public enum CachePolicy {
        NETWORK_ONLY, NETWORK_ELSE_CACHE, CACHE_ELSE_NETWORK, CACHE_ONLY, IGNORE_CACHE
    }

    private static final java.util.Map<String, List<AVObject>> CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private interface Condition {
        boolean matches(AVObject object);

        void appendTo(JSONObject where) throws JSONException;
    }

    private final String className;
    private final List<Condition> conditions = new ArrayList<>();
    private final List<AVQuery<T>> orQueries = new ArrayList<>();
    private final List<String> orderKeys = new ArrayList<>();
    private final List<Boolean> orderAscending = new ArrayList<>();
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;
    /**
     * With no limit set, every fetched object is returned, where the LeanCloud server applies its
     * default limit of 100.
     */
    private int limit = -1;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    /**
     * A query whose results are the objects matching any of the given queries.
     */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        // The other queries' classes are not checked and only the first one's is used, where the
        // SDK refuses to combine queries of different classes.
        if (queries == null || queries.isEmpty()) {
            throw new IllegalArgumentException("no queries");
        }
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.orQueries.addAll(queries);
        return query;
    }

    public AVQuery<T> whereEqualTo(final String key, final Object value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(AVObject object) {
                return valueEquals(object.get(key), value);
            }

            @Override
            public void appendTo(JSONObject where) throws JSONException {
                where.put(key, value);
            }
        });
        return this;
    }

    public AVQuery<T> whereContainedIn(final String key, final Collection<?> values) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(AVObject object) {
                Object actual = object.get(key);
                for (Object value : values) {
                    if (valueEquals(actual, value)) {
                        return true;
                    }
                    if (actual instanceof JSONArray) {
                        JSONArray array = (JSONArray) actual;
                        for (int i = 0; i < array.length(); i++) {
                            if (valueEquals(array.opt(i), value)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void appendTo(JSONObject where) throws JSONException {
                where.put(key, new JSONObject().put("$in", new JSONArray(values)));
            }
        });
        return this;
    }

    /**
     * The value of key must contain the given text.
     */
    public AVQuery<T> whereContains(String key, String substring) {
        return whereMatches(key, Pattern.quote(substring), null);
    }

    /**
     * The value of key must contain a match of regex; modifiers "i" makes it case-insensitive.
     */
    public AVQuery<T> whereMatches(final String key, final String regex, final String modifiers) {
        int flags = modifiers != null && modifiers.contains("i") ? Pattern.CASE_INSENSITIVE : 0;
        final Pattern pattern = Pattern.compile(regex, flags);
        conditions.add(new Condition() {
            @Override
            public boolean matches(AVObject object) {
                String actual = object.getString(key);
                return actual != null && pattern.matcher(actual).find();
            }

            @Override
            public void appendTo(JSONObject where) throws JSONException {
                JSONObject match = new JSONObject().put("$regex", regex);
                if (modifiers != null) {
                    match.put("$options", modifiers);
                }
                where.put(key, match);
            }
        });
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKeys.add(key);
        orderAscending.add(true);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKeys.add(key);
        orderAscending.add(false);
        return this;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<AVObject> matched = new ArrayList<>();
        for (AVObject object : fetchCached()) {
            if (matches(object)) {
                matched.add(object);
            }
        }
        if (!orderKeys.isEmpty()) {
            Collections.sort(matched, comparator());
        }
        int from = Math.min(skip, matched.size());
        int to = limit < 0 ? matched.size() : Math.min(matched.size(), from + limit);
        List<T> result = new ArrayList<>();
        for (AVObject object : matched.subList(from, to)) {
            result.add((T) object);
        }
        return result;
    }

    private boolean matches(AVObject object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        if (!orQueries.isEmpty()) {
            for (AVQuery<T> query : orQueries) {
                if (query.matches(object)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private JSONObject where() throws JSONException {
        JSONObject where = new JSONObject();
        for (Condition condition : conditions) {
            condition.appendTo(where);
        }
        if (!orQueries.isEmpty()) {
            JSONArray or = new JSONArray();
            for (AVQuery<T> query : orQueries) {
                or.put(query.where());
            }
            where.put("$or", or);
        }
        return where;
    }

    private Comparator<AVObject> comparator() {
        return (a, b) -> {
            for (int i = 0; i < orderKeys.size(); i++) {
                int c = compareValues(a.get(orderKeys.get(i)), b.get(orderKeys.get(i)));
                if (c != 0) {
                    return orderAscending.get(i) ? c : -c;
                }
            }
            return 0;
        };
    }

    private List<AVObject> fetchCached() throws AVException {
        String key;
        try {
            key = className + where();
        } catch (JSONException e) {
            throw new AVException("bad query of " + className, e);
        }
        List<AVObject> cached = CACHE.get(key);
        if ((cachePolicy == CachePolicy.CACHE_ONLY || cachePolicy == CachePolicy.CACHE_ELSE_NETWORK) && cached != null) {
            return cached;
        }
        if (cachePolicy == CachePolicy.CACHE_ONLY) {
            throw new AVException("no cached results of " + className);
        }
        try {
            List<AVObject> objects = fetchAll();
            CACHE.put(key, objects);
            return objects;
        } catch (AVException e) {
            if (cachePolicy == CachePolicy.NETWORK_ELSE_CACHE && cached != null) {
                return cached;
            }
            throw e;
        }
    }

    private List<AVObject> fetchAll() throws AVException {
        String server = AVOSCloud.getServer();
        if (server == null || server.isEmpty()) {
            throw new AVException("LeanCloud server address is not set");
        }
        HttpUrl base = HttpUrl.parse(server);
        if (base == null) {
            throw new AVException("bad LeanCloud server address: " + server);
        }
        try {
            // The request carries the where clause and a fixed limit of 1000, but no order or skip
            // and not the query's own limit; find() applies those locally to what came back, where
            // the SDK sends them to the server, so objects past the first 1000 are never seen.
            HttpUrl url = base.newBuilder()
                    .addPathSegments("1.1/classes/" + className)
                    .addQueryParameter("where", where().toString())
                    .addQueryParameter("limit", "1000")
                    .build();
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new AVException("query of " + className + " failed: HTTP " + response.code());
                }
                JSONArray results = new JSONObject(body.string()).optJSONArray("results");
                List<AVObject> objects = new ArrayList<>();
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.optJSONObject(i);
                        if (item != null) {
                            objects.add(new AVObject(className, item));
                        }
                    }
                }
                return objects;
            }
        } catch (IOException | JSONException e) {
            throw new AVException("query of " + className + " failed", e);
        }
    }

    static boolean valueEquals(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).doubleValue() == ((Number) expected).doubleValue();
        }
        return actual.equals(expected) || actual.toString().equals(expected.toString());
    }

    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
