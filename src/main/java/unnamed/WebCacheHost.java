package unnamed;

/**
 * Owns the disk cache that the DApp browser serves static page resources from.
 */
public interface WebCacheHost {
    /**
     * The cache that the browser's static resource requests go through.
     */
    WebCache getWebCache();
}
