/*
 * Keeps the image pipeline's caches, pools, executors, key factory and Android content sources,
 * and builds pipeline producers from them on request. The constructor only stores its arguments
 * and takes the content resolver, resources and assets from the application context. Every
 * instance method then returns a new producer wired to those fields and, where it takes one, to
 * the callback argument. Nothing here links producers together: the caller builds a chain by
 * passing one method's result into another.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.memory.ByteArrayPool;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BitmapMemoryCacheKeyMultiplexProducer;
import com.facebook.imagepipeline.producers.BitmapMemoryCacheProducer;
import com.facebook.imagepipeline.producers.BitmapPrepareProducer;
import com.facebook.imagepipeline.producers.DecodeProducer;
import com.facebook.imagepipeline.producers.DiskCacheReadProducer;
import com.facebook.imagepipeline.producers.DiskCacheWriteProducer;
import com.facebook.imagepipeline.producers.EncodedCacheKeyMultiplexProducer;
import com.facebook.imagepipeline.producers.EncodedMemoryCacheProducer;
import com.facebook.imagepipeline.producers.LocalAssetFetchProducer;
import com.facebook.imagepipeline.producers.LocalContentUriFetchProducer;
import com.facebook.imagepipeline.producers.LocalContentUriThumbnailFetchProducer;
import com.facebook.imagepipeline.producers.LocalExifThumbnailProducer;
import com.facebook.imagepipeline.producers.LocalResourceFetchProducer;
import com.facebook.imagepipeline.producers.LocalVideoThumbnailProducer;
import com.facebook.imagepipeline.producers.NetworkFetchProducer;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.PartialDiskCacheProducer;
import com.facebook.imagepipeline.producers.PostprocessedBitmapMemoryCacheProducer;
import com.facebook.imagepipeline.producers.PostprocessorProducer;
import com.facebook.imagepipeline.producers.ResizeAndRotateProducer;
import com.facebook.imagepipeline.producers.SwallowResultProducer;
import com.facebook.imagepipeline.producers.ThreadHandoffProducer;
import com.facebook.imagepipeline.producers.ThreadHandoffProducerQueue;
import com.facebook.imagepipeline.producers.ThrottlingProducer;
import com.facebook.imagepipeline.producers.ThumbnailBranchProducer;
import com.facebook.imagepipeline.producers.ThumbnailProducer;
import com.facebook.imagepipeline.producers.WebpTranscodeProducer;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;

public class Renderer {

    /**
     * Pooled byte buffer factory passed to the data-URI, local fetch, network fetch, transcode,
     * resize and partial disk cache producers.
     */
    public final PooledByteBufferFactory executor;
    /**
     * Byte array pool shared by the decode, network fetch and partial disk cache producers.
     */
    public final ByteArrayPool settings;
    /**
     * Progressive JPEG settings, used only by the decode producer.
     */
    public final ProgressiveJpegConfig itemLookup;
    /**
     * Executor supplier; each method picks the pool that fits its work: lightweight background for
     * throttling, decode for decoding, local storage read for local sources, and background for
     * transcoding, postprocessing and resizing.
     */
    public final ExecutorSupplier metrics;
    /**
     * The assets, content resolver and resources come from the application context, so no
     * reference to the context passed in is kept.
     */
    public AssetManager assets;


    /**
     * Decoded-image cache shared by the three bitmap memory cache producers; the encoded cache
     * below feeds only the encoded memory cache producer.
     */
    public final MemoryCache<CacheKey, CloseableImage> bitmapCache;
    public final MemoryCache<CacheKey, PooledByteBuffer> encodedCache;

    /**
     * The primary disk cache is used by the read, write and partial disk cache producers; the
     * secondary one only by read and write, and it is always passed after the primary.
     */
    public final BufferedDiskCache primaryPool;
    public final BufferedDiskCache secondaryPool;

    /**
     * One key factory for every cache and multiplex producer, so they all derive the same keys for
     * a request.
     */
    public final CacheKeyFactory dispatcher;
    /**
     * Bitmap factory used only by the postprocessor producer.
     */
    public final PlatformBitmapFactory tracker;

    public final ImageDecoder scheduler;
    public ContentResolver contentResolver;
    /**
     * The three flags go to the decode producer in this order; they share a type, so a swapped
     * order still compiles.
     */
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public Resources resources;
    /**
     * Lower and upper bounds handed to the bitmap prepare producer together with enabled.
     */
    public final int minSize;
    public final int maxSize;
    public boolean enabled;
    /**
     * Passed to the decode producer right after the callback argument.
     */
    public final int limit;

    /**
     * Last argument of the decode producer.
     */
    public final CloseableReferenceFactory options;

    public Renderer(Context context, ByteArrayPool settings, ImageDecoder delayScheduler,
             ProgressiveJpegConfig complexity, boolean b1, boolean b2, boolean b3,
             ExecutorSupplier metrics, PooledByteBufferFactory ioExecutor,
             MemoryCache<CacheKey, CloseableImage> bitmapCache, MemoryCache<CacheKey, PooledByteBuffer> encodedCache, BufferedDiskCache primaryCache,
             BufferedDiskCache secondaryCache, CacheKeyFactory cacheKeyFactory, PlatformBitmapFactory tracker, int minSize,
             int maxSize, boolean sdwebpTrancode, int maxSizeAttempts, CloseableReferenceFactory imagePipelineExperiments) {
        contentResolver = context.getApplicationContext().getContentResolver();
        resources = context.getApplicationContext().getResources();
        assets = context.getApplicationContext().getAssets();

        this.settings = settings;
        this.scheduler = delayScheduler;
        this.itemLookup = complexity;
        this.flag1 = b1;
        this.flag2 = b2;
        this.flag3 = b3;
        this.metrics = metrics;
        this.executor = ioExecutor;
        this.bitmapCache = bitmapCache;
        this.encodedCache = encodedCache;
        this.primaryPool = primaryCache;
        this.secondaryPool = secondaryCache;
        this.dispatcher = cacheKeyFactory;
        this.tracker = tracker;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.enabled = sdwebpTrancode;
        this.limit = maxSizeAttempts;
        this.options = imagePipelineExperiments;
    }


    /**
     * Creates a {@link SwallowResultProducer}.
     *
     * @param consumer the producer to wrap
     * @param <T>
     */
    public static <T> SwallowResultProducer<T> newThreadHandoffProducer(
            ResponseCallback<T> consumer) {
        // Static: it uses no fields, so it can be called without a Renderer.
        return new SwallowResultProducer<T>(consumer);
    }

    /**
     * Creates a {@link ProducerDelegate}.
     *
     * @param producer The producer to start production to
     */
    public static ProducerDelegate newProducerDelegate(ResponseCallback<EncodedImage> producer) {
        return new ProducerDelegate(producer);
    }

    /**
     * Creates a {@link ChainedProducer}.
     */
    public static ChainedProducer newChainedProducer(ResponseCallback<EncodedImage> consumer,
                                                               ResponseCallback<EncodedImage> producer) {
        // Static as well; both arguments go to the constructor in the order given.
        return new ChainedProducer(consumer, producer);
    }

    /**
     * Creates a {@link ThrottlingProducer} with a limit of 5.
     *
     * @param <T>
     */
    public <T> ThrottlingProducer<T> newThrottlingProducer(
            ResponseCallback<T> consumer) {
        // The first argument, 5, caps how many requests run at once; the others wait their turn.
        return new ThrottlingProducer<T>(5, this.metrics.forLightweightBackgroundTasks(), consumer);
    }

    /**
     * Creates a {@link ThumbnailBranchProducer}.
     *
     * @param producers The delegate producers
     */
    public ThumbnailBranchProducer newMultiplexProducer(ThumbnailProducer<EncodedImage>[] producers) {
        // The array goes in as given; its order decides which thumbnail source is tried first.
        return new ThumbnailBranchProducer(producers);
    }

    /**
     * Creates a {@link WebpTranscodeProducer}.
     */
    public WebpTranscodeProducer newBackgroundProducer(
            ResponseCallback<EncodedImage> consumer) {
        // Transcoding runs on the background executor and gets the pooled buffer factory for its
        // output.
        return new WebpTranscodeProducer(this.metrics.forBackgroundTasks(), this.executor, consumer);
    }




    /**
     * Creates a {@link ThreadHandoffProducer}.
     */
    public <T> ThreadHandoffProducer<T> newDecodeProducer(
            ResponseCallback<T> consumer,
            ThreadHandoffProducerQueue producerContext) {
        // Wraps the callback so that its production is handed to the given queue instead of
        // running on the calling thread.
        return new ThreadHandoffProducer<T>(consumer, producerContext);
    }

    /**
     * Creates a {@link BitmapMemoryCacheGetProducer}.
     */
    public BitmapMemoryCacheGetProducer newBitmapMemoryCacheGetProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // Gets both the bitmap cache and the dispatcher. BitmapMemoryCacheKeyMultiplexProducer below gets only
        // the dispatcher.
        return new BitmapMemoryCacheGetProducer(this.bitmapCache, this.dispatcher, consumer);
    }

    /**
     * Creates a {@link BitmapMemoryCacheKeyMultiplexProducer}.
     */
    public BitmapMemoryCacheKeyMultiplexProducer newBitmapMemoryCacheProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // Needs only the key factory: requests with the same bitmap cache key are merged into one
        // downstream request.
        return new BitmapMemoryCacheKeyMultiplexProducer(this.dispatcher, consumer);
    }



    /**
     * Creates a {@link BitmapMemoryCacheProducer}.
     */
    public BitmapMemoryCacheProducer newMemoryCacheGetProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // Unlike the get variant, this base producer also writes results into bitmapCache.
        return new BitmapMemoryCacheProducer(this.bitmapCache, this.dispatcher, consumer);
    }


    /**
     * Creates a {@link BitmapPrepareProducer}.
     */
    public BitmapPrepareProducer newBitmapPrefetchProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // The argument order is the callback, then minSize, maxSize and enabled.
        return new BitmapPrepareProducer(
                consumer, minSize, maxSize, this.enabled);
    }

    /**
     * Creates a {@link DataUriProducer}.
     */
    public DataUriProducer newDataUriProducer() {
        // Gets only the buffer factory: no executor, cache or content source.
        return new DataUriProducer(this.executor);
    }

    /**
     * Creates a {@link DecodeProducer}.
     */
    public DecodeProducer newNetworkFetchProducer(ResponseCallback<EncodedImage> producer) {
        // Ten arguments in a fixed order; metrics.forDecode() supplies the decode executor, and
        // the three flags and limit must stay in these positions.
        return new DecodeProducer(
                this.settings,
                metrics.forDecode(),
                this.scheduler,
                this.itemLookup,
                this.flag1,
                this.flag2,
                this.flag3,
                producer,
                this.limit,
                this.options);
    }

    /**
     * Creates a {@link DiskCacheReadProducer}.
     */
    public DiskCacheReadProducer newDiskCacheProducer(
            ResponseCallback<EncodedImage> consumer) {
        // primaryPool must come before secondaryPool; the write producer below takes the same four
        // arguments in the same order.
        return new DiskCacheReadProducer(
                this.primaryPool,
                this.secondaryPool,
                this.dispatcher,
                consumer);
    }

    /**
     * Creates a {@link DiskCacheWriteProducer}.
     */
    public DiskCacheWriteProducer newPartialDiskCacheProducer(
            ResponseCallback<EncodedImage> consumer) {
        return new DiskCacheWriteProducer(
                this.primaryPool,
                this.secondaryPool,
                this.dispatcher,
                consumer);
    }

    /**
     * Creates a {@link EncodedCacheKeyMultiplexProducer}.
     */
    public EncodedCacheKeyMultiplexProducer newCacheKeyProducer(ResponseCallback<EncodedImage> consumer) {
        // Multiplexes on encoded cache keys, in parallel with the bitmap key producer but over
        // encoded images.
        return new EncodedCacheKeyMultiplexProducer(dispatcher, consumer);
    }

    /**
     * Creates a {@link EncodedMemoryCacheProducer}.
     */
    public EncodedMemoryCacheProducer newEncodedMemoryCacheProducer(
            ResponseCallback<EncodedImage> consumer) {
        // The only user of encodedCache.
        return new EncodedMemoryCacheProducer(encodedCache, dispatcher, consumer);
    }

    /**
     * Creates a {@link LocalAssetFetchProducer}.
     */
    public LocalAssetFetchProducer newAssetFetchProducer() {
        // This producer and the other local fetch producers down to the resource producer pass the
        // local storage read executor and the buffer factory. Each adds the asset manager, content
        // resolver or resources where it needs one.
        return new LocalAssetFetchProducer(this.metrics.forLocalStorageRead(), executor, assets);
    }

    /**
     * Creates a {@link LocalContentUriFetchProducer}.
     */
    public LocalContentUriFetchProducer newLocalContentUriFetchProducer() {
        return new LocalContentUriFetchProducer(
                this.metrics.forLocalStorageRead(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalContentUriThumbnailFetchProducer}.
     */
    public LocalContentUriThumbnailFetchProducer newLocalVideoThumbnailProducer() {
        return new LocalContentUriThumbnailFetchProducer(
                this.metrics.forLocalStorageRead(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalExifThumbnailProducer}.
     */
    public LocalExifThumbnailProducer newLocalImageThumbnailProducer() {
        return new LocalExifThumbnailProducer(
                this.metrics.forLocalStorageRead(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalFileFetchProducer}.
     */
    public LocalFileFetchProducer newLocalFileFetchProducer() {
        return new LocalFileFetchProducer(this.metrics.forLocalStorageRead(), executor);
    }

    /**
     * Creates a {@link LocalResourceFetchProducer}.
     */
    public LocalResourceFetchProducer newResourceFetchProducer() {
        return new LocalResourceFetchProducer(
                this.metrics.forLocalStorageRead(), executor, resources);
    }

    /**
     * Creates a {@link LocalVideoThumbnailProducer}.
     */
    public LocalVideoThumbnailProducer newLocalContentUriThumbnailProducer() {
        // Takes no buffer factory, only the executor and the content resolver.
        return new LocalVideoThumbnailProducer(
                this.metrics.forLocalStorageRead(), contentResolver);
    }

    /**
     * Creates a {@link NetworkFetchProducer}.
     */
    public NetworkFetchProducer newPostprocessorProducer(NetworkFetcher postprocessor) {
        // No executor from metrics here; the given fetcher, the buffer factory and the byte array
        // pool are all it receives.
        return new NetworkFetchProducer(executor, settings, postprocessor);
    }

    public PartialDiskCacheProducer newPartialResultProducer(
            ResponseCallback<EncodedImage> consumer) {
        // Uses only primaryPool, never secondaryPool, together with the key factory, buffer
        // factory and byte array pool.
        return new PartialDiskCacheProducer(
                primaryPool,
                dispatcher,
                executor,
                this.settings,
                consumer);
    }

    public PostprocessedBitmapMemoryCacheProducer newEncodedCacheKeyMultiplexProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // Shares bitmapCache and the key factory with the other bitmap cache producers.
        return new PostprocessedBitmapMemoryCacheProducer(
                this.bitmapCache,
                this.dispatcher,
                consumer);
    }

    public PostprocessorProducer newThumbnailBranchProducer(
            ResponseCallback<CloseableReference<CloseableImage>> consumer) {
        // Postprocessing runs on the background executor, with tracker supplying the bitmaps.
        return new PostprocessorProducer(consumer, tracker, metrics.forBackgroundTasks());
    }

    public LocalExifThumbnailProducer newLocalExifThumbnailProducer() {
        // Builds the same producer with the same arguments as newLocalImageThumbnailProducer; each
        // call returns a new instance.
        return new LocalExifThumbnailProducer(metrics.forLocalStorageRead(), executor, contentResolver);
    }

    public ResizeAndRotateProducer newResizeAndRotateProducer(
            ResponseCallback<EncodedImage> consumer,
            boolean multiImageFlag,
            ImageTranscoderFactory rotationOptions) {
        // multiImageFlag and rotationOptions are passed through unchanged, after the callback.
        return new ResizeAndRotateProducer(
                metrics.forBackgroundTasks(), executor, consumer, multiImageFlag, rotationOptions);
    }
}
