package unnamed;

/**
 * Keeps the parent's behaviour with the bitmap cache. Only the producer name and the consumer
 * wrapping are overridden.
 */
public class BitmapMemoryCacheGetProducer extends MemoryCacheGetProducer {

    public BitmapMemoryCacheGetProducer(Listener<CacheKey2, Image> memoryCache,
                                        Dispatcher cacheKeyFactory,
                                        ResponseCallback<CloseableReference<Image>> nextProducer) {
        super(memoryCache, cacheKeyFactory, nextProducer);
    }

    @Override
    public String getProducerName() {
        return "BitmapMemoryCacheGetProducer";
    }

    @Override
    public Consumer<CloseableReference<Image>> wrapConsumer(
            Consumer<CloseableReference<Image>> consumer,
            CacheKey2 cacheKey,
            boolean isExtraCache) {
        // Returns the consumer unchanged, whatever cacheKey and isExtraCache are.
        return consumer;
    }
}
