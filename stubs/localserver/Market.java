// Part of the local stand-in servers (see LocalServer): CoinGecko (/coingecko/api/v3/...) and the three news feeds (/rss/...).
// Each coin of state.market.coins has USD chart points, the last one now and one every
// state.market.chartStep seconds before it; prices, changes, caps and ranks are computed from them,
// in other currencies through state.market.rates. The feeds serve state.market.news as RSS 2.0.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Market implements LocalServer.Handler {
    private static final String API = "/coingecko/api/v3/";

    private final JsonObject state;

    public Market(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        if (path.startsWith("/rss/")) {
            return rss(path.substring("/rss/".length()));
        }
        String[] parts = path.substring(API.length()).split("/");
        String currency = LocalServer.param(query, "vs_currency", "usd");
        if (parts[0].equals("simple")) {
            JsonObject answer = new JsonObject();
            for (JsonObject coin : coins(LocalServer.param(query, "ids"))) {
                JsonObject prices = new JsonObject();
                for (String vs : LocalServer.param(query, "vs_currencies").split(",")) {
                    prices.addProperty(vs, price(coin, vs, 0));
                }
                answer.add(coin.get("id").getAsString(), prices);
            }
            return answer.toString();
        }
        // The page, per_page and order parameters are not read here. All requested coins come back
        // in one list, largest market cap first.
        if (parts[1].equals("markets")) {
            JsonArray answer = new JsonArray();
            for (JsonObject coin : coins(LocalServer.param(query, "ids"))) {
                answer.add(market(coin, currency));
            }
            return answer.toString();
        }
        // Any other second segment is taken as a coin id. A path such as /coins/list, which
        // CoinGecko serves, finds no coin here and gets 404.
        List<JsonObject> found = coins(parts[1]);
        if (found.isEmpty()) {
            return null;
        }
        JsonObject coin = found.get(0);
        // The days parameter is not read, so the whole chart is given, or only its from/to range
        // for the range path. Only prices come back, without CoinGecko's market_caps and
        // total_volumes.
        if (parts.length > 2) {
            long from = parts.length > 3 ? Long.parseLong(LocalServer.param(query, "from")) * 1000 : 0;
            long to = parts.length > 3 ? Long.parseLong(LocalServer.param(query, "to")) * 1000 : Long.MAX_VALUE;
            JsonArray prices = new JsonArray();
            for (int i = 0; i < points(coin); i++) {
                long time = time(coin, i);
                if (time >= from && time <= to) {
                    JsonArray point = new JsonArray();
                    point.add(time);
                    point.add(price(coin, currency, points(coin) - 1 - i));
                    prices.add(point);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("prices", prices);
            return answer.toString();
        }
        // Only a few of CoinGecko's coin fields are filled. The per-currency values cover exactly
        // the currencies in state.market.rates.
        JsonObject data = new JsonObject();
        for (String key : Arrays.asList("current_price", "market_cap", "total_volume", "high_24h", "low_24h", "price_change_24h", "price_change_percentage_24h")) {
            JsonObject byCurrency = new JsonObject();
            for (String vs : state.getAsJsonObject("market").getAsJsonObject("rates").keySet()) {
                byCurrency.add(vs, market(coin, vs).get(key));
            }
            data.add(key.startsWith("price_change") ? key + "_in_currency" : key, byCurrency);
        }
        JsonObject market = market(coin, currency);
        for (String key : Arrays.asList("market_cap_rank", "circulating_supply", "total_supply", "max_supply")) {
            data.add(key, market.get(key));
        }
        JsonObject answer = new JsonObject();
        for (String key : Arrays.asList("id", "symbol", "name", "market_cap_rank")) {
            answer.add(key, market.get(key));
        }
        JsonObject description = new JsonObject();
        description.add("en", coin.get("description"));
        answer.add("description", description);
        JsonObject links = new JsonObject();
        JsonArray homepage = new JsonArray();
        homepage.add(coin.get("homepage"));
        links.add("homepage", homepage);
        answer.add("links", links);
        answer.add("market_data", data);
        return answer.toString();
    }

    /** The coins with the given comma-separated ids (all when null), by market cap, largest first. */
    private List<JsonObject> coins(String ids) {
        List<JsonObject> coins = new ArrayList<>();
        for (JsonElement coin : state.getAsJsonObject("market").getAsJsonArray("coins")) {
            if (ids == null || Arrays.asList(ids.split(",")).contains(coin.getAsJsonObject().get("id").getAsString())) {
                coins.add(coin.getAsJsonObject());
            }
        }
        coins.sort((a, b) -> Double.compare(cap(b), cap(a)));
        return coins;
    }

    private double cap(JsonObject coin) {
        return price(coin, "usd", 0) * coin.get("circulating_supply").getAsDouble();
    }

    private int points(JsonObject coin) {
        return coin.getAsJsonArray("usd").size();
    }

    /** The time in ms of the coin's i-th chart point: the last one is now. */
    private long time(JsonObject coin, int i) {
        long step = state.getAsJsonObject("market").get("chartStep").getAsLong() * 1000;
        return System.currentTimeMillis() / step * step - (points(coin) - 1 - i) * step;
    }

    /** The price in the currency stepsBack chart points before the last. */
    private double price(JsonObject coin, String currency, int stepsBack) {
        JsonArray usd = coin.getAsJsonArray("usd");
        double rate = state.getAsJsonObject("market").getAsJsonObject("rates").get(currency).getAsDouble();
        return usd.get(Math.max(0, usd.size() - 1 - stepsBack)).getAsDouble() * rate;
    }

    /** The coin's entry of a markets list, in the currency. */
    private JsonObject market(JsonObject coin, String currency) {
        int day = (int) (24 * 3600 / state.getAsJsonObject("market").get("chartStep").getAsLong());
        double now = price(coin, currency, 0);
        double high = now;
        double low = now;
        for (int i = 1; i <= day; i++) {
            high = Math.max(high, price(coin, currency, i));
            low = Math.min(low, price(coin, currency, i));
        }
        double before = price(coin, currency, day);
        JsonObject market = new JsonObject();
        for (String key : Arrays.asList("id", "symbol", "name", "image", "circulating_supply", "total_supply", "max_supply")) {
            market.add(key, coin.get(key));
        }
        market.addProperty("current_price", now);
        market.addProperty("market_cap", now * coin.get("circulating_supply").getAsDouble());
        market.addProperty("market_cap_rank", coins(null).indexOf(coin) + 1);
        market.addProperty("total_volume", now * coin.get("volume_24h").getAsDouble());
        market.addProperty("high_24h", high);
        market.addProperty("low_24h", low);
        market.addProperty("price_change_24h", now - before);
        market.addProperty("price_change_percentage_24h", (now - before) * 100 / before);
        return market;
    }

    /** The news items of one feed as an RSS 2.0 channel. */
    private String rss(String feed) {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(feed).append("</title>");
        for (JsonElement element : state.getAsJsonObject("market").getAsJsonArray("news")) {
            JsonObject item = element.getAsJsonObject();
            if (feed.equals(item.get("feed").getAsString())) {
                xml.append("<item><title>").append(escape(item.get("title").getAsString()))
                        .append("</title><link>").append(escape(item.get("link").getAsString()))
                        .append("</link><guid>").append(escape(item.get("link").getAsString()))
                        .append("</guid><author>").append(escape(item.get("author").getAsString()))
                        .append("</author><pubDate>").append(date.format(new Date(item.get("publishTime").getAsLong())))
                        .append("</pubDate><enclosure url=\"").append(escape(item.get("image").getAsString()))
                        .append("\" type=\"image/png\"/><description>").append(escape(item.get("text").getAsString()))
                        .append("</description></item>");
            }
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
