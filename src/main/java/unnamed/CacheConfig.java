/*
 * Holds the fixed limits a memory pool is built with. The constructor checks only the size caps.
 * The builder supplies defaults and, when no bucket map is given, derives one from the bucket
 * bounds and the thread count.
 */
package unnamed;

import android.util.SparseIntArray;

/**
 * Limits of a pool: soft and hard caps on its total size, the number of entries per bucket size,
 * the smallest and largest bucket and how many threads may use it.
 */
public class CacheConfig {
    public final int maxSizeSoftCap;
    public final int maxSizeHardCap;
    public final SparseIntArray bucketSizes;
    public final int minBucketSize;
    public final int maxBucketSize;
    public final int maxNumThreads;

    public CacheConfig(int maxSizeSoftCap, int maxSizeHardCap, SparseIntArray bucketSizes,
                       int minBucketSize, int maxBucketSize, int maxNumThreads) {
        // Only 0 <= soft cap <= hard cap is enforced; bucket bounds and thread count are taken as
        // given.
        if (maxSizeSoftCap < 0 || maxSizeHardCap < maxSizeSoftCap) {
            throw new IllegalArgumentException("need 0 <= soft cap <= hard cap");
        }
        this.maxSizeSoftCap = maxSizeSoftCap;
        this.maxSizeHardCap = maxSizeHardCap;
        // The map is kept as passed in; later changes to it show through this config.
        this.bucketSizes = bucketSizes;
        this.minBucketSize = minBucketSize;
        this.maxBucketSize = maxBucketSize;
        this.maxNumThreads = maxNumThreads;
    }

    public static CacheConfigBuilder newBuilder() {
        return new CacheConfigBuilder();
    }

    /**
     * Defaults are those of MemoryConfigs.createDefaultConfig.
     */
    public static class CacheConfigBuilder {
        public int maxSizeSoftCap = 4 * 1024 * 1024;
        /**
         * The hard cap grows with the processor count: 8 processors give 32 MiB, against the 4 MiB
         * soft cap.
         */
        public int maxSizeHardCap = MemoryConfigs.processorCount * 4 * 1024 * 1024;
        public SparseIntArray bucketSizes;
        public int minBucketSize = 128 * 1024;
        public int maxBucketSize = 4 * 1024 * 1024;
        public int maxNumThreads = MemoryConfigs.processorCount;

        /**
         * The setters check nothing; a soft cap above the hard cap fails only when build calls the
         * constructor.
         */
        public CacheConfigBuilder setMaxSize(int softCap, int hardCap) {
            this.maxSizeSoftCap = softCap;
            this.maxSizeHardCap = hardCap;
            return this;
        }

        public CacheConfigBuilder setBuckets(SparseIntArray bucketSizes, int minBucketSize, int maxBucketSize) {
            this.bucketSizes = bucketSizes;
            this.minBucketSize = minBucketSize;
            this.maxBucketSize = maxBucketSize;
            return this;
        }

        public CacheConfigBuilder setMaxNumThreads(int maxNumThreads) {
            this.maxNumThreads = maxNumThreads;
            return this;
        }

        public CacheConfig build() {
            // Without an explicit map, the buckets come from createSizeMap using the minimum,
            // maximum and thread count current at build time, so setters called earlier all take
            // effect.
            SparseIntArray buckets = bucketSizes != null ? bucketSizes
                    : MemoryConfigs.createSizeMap(minBucketSize, maxBucketSize, maxNumThreads);
            return new CacheConfig(maxSizeSoftCap, maxSizeHardCap, buckets, minBucketSize,
                    maxBucketSize, maxNumThreads);
        }
    }
}
