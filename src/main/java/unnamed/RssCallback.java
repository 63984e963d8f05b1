package unnamed;

import java.util.List;

/**
 * Receives the items of a fetched RSS feed, or the reason it could not be read.
 */
public interface RssCallback {
    /**
     * Called on the HTTP client's background thread, not the main thread.
     */
    void onSuccess(List<RssItem> list);

    void onFailure(Exception e);
}
