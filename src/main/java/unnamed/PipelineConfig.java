/*
 * Collects image-pipeline options in a Builder, copies them into a PipelineConfig and supplies a
 * Factory that builds a Renderer from Fresco pipeline parts. Callers fill the Builder's public
 * fields, call build(), then read values through the getters. Only mutable stays writable
 * afterwards, because it is the one non-final field. When no factory was set, construction
 * substitutes a DefaultFactory, so getFactory never returns null.
 */
package unnamed;

import android.content.Context;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.ByteArrayPool;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;

public class PipelineConfig {

    /**
     * Takes the Fresco pools, decoder, caches, key factory and bitmap factory plus size limits and
     * flags, and returns a Renderer. DefaultFactory passes each argument to the Renderer
     * constructor in the same position, so reordering one side without the other would silently
     * swap values of matching types, such as the two BufferedDiskCache or the three int
     * parameters.
     */
    public interface Factory {
        Renderer create(
                Context context,
                ByteArrayPool cacheSettings,
                ImageDecoder networkScheduler,
                ProgressiveJpegConfig cacheNamespace,
                boolean progressive,
                boolean animated,
                boolean mutable,
                ExecutorSupplier metrics,
                PooledByteBufferFactory cacheExecutor,
                MemoryCache<CacheKey, CloseableImage> imageListener,
                MemoryCache<CacheKey, PooledByteBuffer> resultListener,
                BufferedDiskCache bitmapPool,
                BufferedDiskCache byteArrayPool,
                CacheKeyFactory dispatcher,
                PlatformBitmapFactory networkLogger,
                int maxBitmapSize,
                int minBitmapSize,
                boolean preFetch,
                int stringCacheSize,
                CloseableReferenceFactory options
        );
    }

    public static class DefaultFactory implements Factory {

        /**
         * Forwards every argument unchanged and in order to the Renderer constructor; it keeps no
         * state, so one instance can serve any number of configs.
         */
        @Override
        public Renderer create(Context context, ByteArrayPool cacheSettings, ImageDecoder networkScheduler, ProgressiveJpegConfig cacheNamespace, boolean progressive, boolean animated, boolean mutable, ExecutorSupplier metrics, PooledByteBufferFactory cacheExecutor, MemoryCache<CacheKey, CloseableImage> imageListener, MemoryCache<CacheKey, PooledByteBuffer> resultListener, BufferedDiskCache bitmapPool, BufferedDiskCache byteArrayPool, CacheKeyFactory dispatcher, PlatformBitmapFactory networkLogger, int maxBitmapSize, int minBitmapSize, boolean preFetch, int maxCacheSize, CloseableReferenceFactory options) {
            return new Renderer(context, cacheSettings, networkScheduler, cacheNamespace, progressive, animated, mutable, metrics, cacheExecutor, imageListener, resultListener, bitmapPool, byteArrayPool, dispatcher, networkLogger, maxBitmapSize, minBitmapSize, preFetch, maxCacheSize, options);
        }

    }

    public final boolean networkRetry;
    public final boolean progressive;
    public final boolean animated;
    public final boolean tracking;
    public final boolean preFetch;
    public final boolean useNetwork;
    public final boolean ignoreCache;
    public final int maxBitmapSize;
    public final int minBitmapSize;
    public final int maxCacheSize;
    public final boolean allowDelay;
    /**
     * Unlike the other options this field is not final, so it can be changed after build(), and
     * isMutable reports the current value rather than the one copied from the Builder.
     */
    public boolean mutable;
    /**
     * cacheConfig and cacheConfigBuilder are copied by reference and stay null when the Builder
     * never set them.
     */
    public final CacheConfig cacheConfig;
    public final CacheConfig.CacheConfigBuilder cacheConfigBuilder;
    public final Factory factory;
    /**
     * Copied by reference; null unless the Builder set it.
     */
    public final Supplier<Boolean> enabledSupplier;

    public boolean isMutable() {
        return mutable;
    }

    public int getMinBitmapSize() {
        return minBitmapSize;
    }

    public int getMaxBitmapSize() {
        return maxBitmapSize;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public Factory getFactory() {
        return factory;
    }

    public boolean getAnimated() {
        return animated;
    }

    public boolean getNetworkRetry() {
        return networkRetry;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public CacheConfig.CacheConfigBuilder getCacheConfigBuilder() {
        return cacheConfigBuilder;
    }

    public boolean getProgressive() {
        return progressive;
    }

    public boolean getTracking() {
        return tracking;
    }

    public Supplier<Boolean> getEnabledSupplier() {
        return enabledSupplier;
    }

    public boolean getAllowDelay() {
        return allowDelay;
    }

    public boolean getUseNetwork() {
        return useNetwork;
    }

    public boolean getIgnoreCache() {
        return ignoreCache;
    }

    public boolean getPrefetch() {
        return preFetch;
    }


    /**
     * Copies each Builder field once, so later changes to the Builder's primitive fields do not
     * reach this instance, while objects such as cacheConfig or the supplier stay shared by
     * reference.
     */
    public PipelineConfig(Builder requestBuilder) {
        this.ignoreCache = requestBuilder.ignoreCache;
        this.cacheConfigBuilder = requestBuilder.cacheConfigBuilder;
        this.progressive = requestBuilder.progressive;
        this.cacheConfig = requestBuilder.cacheConfig;
        this.networkRetry = requestBuilder.networkRetry;
        this.animated = requestBuilder.animated;
        this.maxBitmapSize = requestBuilder.maxBitmapSize;
        this.minBitmapSize = requestBuilder.minBitmapSize;
        this.mutable = requestBuilder.mutable;
        this.maxCacheSize = requestBuilder.maxCacheSize;
        this.allowDelay = requestBuilder.allowDelay;
        this.useNetwork = requestBuilder.useNetwork;
        // A null factory falls back to a new DefaultFactory, so factory is never null after
        // construction.
        if (requestBuilder.factory == null) {
            this.factory = new DefaultFactory();
        } else {
            this.factory = requestBuilder.factory;
        }
        this.enabledSupplier = requestBuilder.enabledSupplier;
        this.tracking = requestBuilder.tracking;
        this.preFetch = requestBuilder.preFetch;
    }

    /**
     * Holder with public fields: the declared booleans default to false, both bitmap sizes to 0,
     * maxCacheSize to 2048 and the object-typed fields to null; tracking and preFetch take Java's
     * default of false.
     */
    public static class Builder {
        public boolean ignoreCache = false;
        public CacheConfig.CacheConfigBuilder cacheConfigBuilder;
        public boolean progressive = false;
        public CacheConfig cacheConfig;
        public boolean networkRetry = false;
        public boolean animated = false;
        public int maxBitmapSize = 0;
        public int minBitmapSize = 0;
        public boolean mutable = false;
        public int maxCacheSize = 2048;
        public boolean allowDelay = false;
        public boolean useNetwork = false;
        public Supplier<Boolean> enabledSupplier;
        public boolean tracking;
        public boolean preFetch;
        public Factory factory;

        /**
         * The ImagePipelineConfig.Builder argument is not read; every field starts from the
         * defaults declared above.
         */
        public Builder(ImagePipelineConfig.Builder requestBuilder) {
        }

        /**
         * Each call makes a new PipelineConfig from the Builder's current fields, so one Builder
         * can produce several configs.
         */
        public PipelineConfig build() {
            return new PipelineConfig(this);
        }
    }
}
