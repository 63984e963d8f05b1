package unnamed;

/**
 * A page fetched for the DApp browser, with the provider script put in; failed when it could not
 * be fetched or is not an HTML page, so the WebView loads it itself.
 */
public class FetchedResource {
    public final boolean failed;
    public final String body;
    public final String mimeType;
    public final String encoding;

    public FetchedResource(boolean failed, String body, String mimeType, String encoding) {
        this.failed = failed;
        this.body = body;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public static FetchedResource failure() {
        // A failure has no body, type or encoding; read them only when failed is false.
        return new FetchedResource(true, null, null, null);
    }
}
