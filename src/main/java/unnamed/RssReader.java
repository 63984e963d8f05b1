/*
 * Fetches a feed with the shared HTTP client, parses the body with a pull parser and reports
 * either the item list or the exception to the callback, on OkHttp's background thread rather than
 * the caller's. parse walks the events once, keeping the item being built and its first
 * description text, and adds the item to the list when its closing tag arrives.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an RSS 2.0 feed in the background and hands its items to the callback.
 */
public class RssReader {
    /**
     * Captures the first src value of an img tag, in either kind of quote and ignoring case; e.g.
     * <IMG class=a src='x.png'> yields x.png.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Read again when the response arrives, so it may have been replaced or cleared meanwhile; a
     * null callback drops the outcome.
     */
    public RssCallback callback;

    public void setCallback(RssCallback callback) {
        this.callback = callback;
    }

    public void fetch(String url) {
        Request request = new Request.Builder().url(url).build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<RssItem> items;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    items = parse(response.body().byteStream());
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                } finally {
                    // The body is closed even when parsing fails, and before the callback runs on
                    // success.
                    response.close();
                }
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * Reads the &lt;item&gt; elements. The guid is the id, or the link when there is none; the
     * icon comes from an enclosure or media element, else from the first image in the text.
     */
    public static List<RssItem> parse(InputStream in) throws Exception {
        List<RssItem> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, prefixed names such as dc:creator and media:content come
        // back whole from getName, which the switch below matches.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        RssItem item = null;
        String description = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                // Tags before the first item, such as the channel's own title and link, are
                // skipped because item is still null.
                if ("item".equals(name)) {
                    item = new RssItem();
                    description = null;
                } else if (item != null) {
                    switch (name) {
                        case "title":
                            item.title = parser.nextText().trim();
                            break;
                        case "link":
                            item.link = parser.nextText().trim();
                            break;
                        case "guid":
                            item.id = parser.nextText().trim();
                            break;
                        case "author":
                        case "dc:creator":
                            item.author = parser.nextText().trim();
                            break;
                        case "pubDate":
                            item.pubDate = parser.nextText().trim();
                            break;
                        case "description":
                        case "content:encoded":
                            // Only the first of description and content:encoded is kept; it is not
                            // trimmed since it is only searched for an image.
                            if (description == null) {
                                description = parser.nextText();
                            }
                            break;
                        case "enclosure":
                        case "media:content":
                        case "media:thumbnail":
                            if (item.icon == null) {
                                // The url of the first enclosure, media:content or media:thumbnail
                                // wins; one without url leaves icon null, so a later one can still
                                // set it.
                                item.icon = parser.getAttributeValue(null, "url");
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
                // The image fallback runs only at the item's end, so a media element that appears
                // after the description still takes precedence.
                if (item.icon == null && description != null) {
                    Matcher m = IMG_SRC.matcher(description);
                    if (m.find()) {
                        item.icon = m.group(1);
                    }
                }
                if (item.id == null) {
                    item.id = item.link;
                }
                items.add(item);
                item = null;
            }
        }
        return items;
    }
}
