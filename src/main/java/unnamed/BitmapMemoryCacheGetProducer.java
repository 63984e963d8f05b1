/*
 * Reads decoded images from the bitmap memory cache and on a miss defers to nextProducer, but
 * passes the results on without storing them. All lookup logic comes from
 * BitmapMemoryCacheProducer; only the name and the consumer wrapping change.
 */
package unnamed;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.BitmapMemoryCacheProducer;
import com.facebook.imagepipeline.producers.Consumer;

public class BitmapMemoryCacheGetProducer extends BitmapMemoryCacheProducer {

    public BitmapMemoryCacheGetProducer(MemoryCache<CacheKey, CloseableImage> memoryCache,
                                        CacheKeyFactory cacheKeyFactory,
                                        ResponseCallback<CloseableReference<CloseableImage>> nextProducer) {
        super(memoryCache, cacheKeyFactory, nextProducer);
    }

    @Override
    public String getProducerName() {
        return "BitmapMemoryCacheGetProducer";
    }

    @Override
    public Consumer<CloseableReference<CloseableImage>> wrapConsumer(
            Consumer<CloseableReference<CloseableImage>> consumer,
            CacheKey cacheKey,
            boolean isExtraCache) {
        // Returning the consumer unwrapped skips the base class's wrapper, which is where results
        // would be put into the cache.
        return consumer;
    }
}
