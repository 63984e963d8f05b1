package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Holds one set of caches, pools, executors and settings, and builds every producer from that set.
 */
public class Renderer {

    public final Executor2 executor;
    public final Settings2 settings;
    public final ItemLookup itemLookup;
    public final Metrics metrics;
    public AssetManager assets;


    public final Listener<CacheKey2, Image> bitmapCache;
    public final Listener<CacheKey2, Result> encodedCache;

    public final Pool primaryPool;
    public final Pool secondaryPool;

    public final Dispatcher dispatcher;
    public final Tracker tracker;

    public final Scheduler scheduler;
    public ContentResolver contentResolver;
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public Resources resources;
    public final int minSize;
    public final int maxSize;
    public boolean enabled;
    public final int limit;

    public final Options options;

    /**
     * Parameter names differ from the fields they fill. delayScheduler goes to scheduler,
     * complexity to itemLookup, and ioExecutor to executor. primaryCache and secondaryCache go to
     * the two pools, and cacheKeyFactory to dispatcher. sdwebpTrancode goes to enabled,
     * maxSizeAttempts to limit, and imagePipelineExperiments to options.
     */
    public Renderer(Context context, Settings2 settings, Scheduler delayScheduler,
             ItemLookup complexity, boolean b1, boolean b2, boolean b3,
             Metrics metrics, Executor2 ioExecutor,
             Listener<CacheKey2, Image> bitmapCache, Listener<CacheKey2, Result> encodedCache, Pool primaryCache,
             Pool secondaryCache, Dispatcher cacheKeyFactory, Tracker tracker, int minSize,
             int maxSize, boolean sdwebpTrancode, int maxSizeAttempts, Options imagePipelineExperiments) {
        // These three come from the application context, so they do not keep a shorter-lived
        // context such as an activity.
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
        // enabled is not final. Only producers built after it changes see the new value.
        this.enabled = sdwebpTrancode;
        this.limit = maxSizeAttempts;
        this.options = imagePipelineExperiments;
    }


    /**
     * Creates a {@link ThreadHandoffProducer}.
     *
     * @param consumer the producer to wrap
     * @param <T>
     */
    public static <T> ThreadHandoffProducer<T> newThreadHandoffProducer(
            ResponseCallback<T> consumer) {
        // The static factories read no instance state, so they can be called without a Renderer.
        return new ThreadHandoffProducer<T>(consumer);
    }

    /**
     * Creates a {@link ProducerDelegate}.
     *
     * @param producer The producer to start production to
     */
    public static ProducerDelegate newProducerDelegate(ResponseCallback<CloseableImage> producer) {
        return new ProducerDelegate(producer);
    }

    /**
     * Creates a {@link ChainedProducer}.
     */
    public static ChainedProducer newChainedProducer(ResponseCallback<CloseableImage> consumer,
                                                               ResponseCallback<CloseableImage> producer) {
        return new ChainedProducer(consumer, producer);
    }

    /**
     * Creates a {@link ThrottlingProducer} with a limit of 5.
     *
     * @param <T>
     */
    public <T> ThrottlingProducer<T> newThrottlingProducer(
            ResponseCallback<T> consumer) {
        // The 5 is a constant here and does not depend on the limit field. Work goes to the
        // lightweight executor from metrics.
        return new ThrottlingProducer<T>(5, this.metrics.getLightweightExecutor(), consumer);
    }

    /**
     * Creates a {@link MultiplexProducer}.
     *
     * @param producers The delegate producers
     */
    public MultiplexProducer newMultiplexProducer(Producer<CloseableImage>[] producers) {
        return new MultiplexProducer(producers);
    }

    /**
     * Creates a {@link BackgroundProducer}.
     */
    public BackgroundProducer newBackgroundProducer(
            ResponseCallback<CloseableImage> consumer) {
        // Takes two separate executors: the background executor from metrics and the shared
        // executor field.
        return new BackgroundProducer(this.metrics.getBackgroundExecutor(), this.executor, consumer);
    }




    /**
     * Creates a {@link DecodeProducer}.
     */
    public <T> DecodeProducer<T> newDecodeProducer(
            ResponseCallback<T> consumer,
            ProducerListener producerContext) {
        return new DecodeProducer<T>(consumer, producerContext);
    }

    /**
     * Creates a {@link BitmapMemoryCacheGetProducer}.
     */
    public BitmapMemoryCacheGetProducer newBitmapMemoryCacheGetProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        // Gets both the bitmap cache and the dispatcher. BitmapMemoryCacheProducer below gets only
        // the dispatcher.
        return new BitmapMemoryCacheGetProducer(this.bitmapCache, this.dispatcher, consumer);
    }

    /**
     * Creates a {@link BitmapMemoryCacheProducer}.
     */
    public BitmapMemoryCacheProducer newBitmapMemoryCacheProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        return new BitmapMemoryCacheProducer(this.dispatcher, consumer);
    }



    /**
     * Creates a {@link MemoryCacheGetProducer}.
     */
    public MemoryCacheGetProducer newMemoryCacheGetProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        return new MemoryCacheGetProducer(this.bitmapCache, this.dispatcher, consumer);
    }


    /**
     * Creates a {@link BitmapPrefetchProducer}.
     */
    public BitmapPrefetchProducer newBitmapPrefetchProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        // minSize, maxSize and enabled are primitives, so their values are copied when the
        // producer is created.
        return new BitmapPrefetchProducer(
                consumer, minSize, maxSize, this.enabled);
    }

    /**
     * Creates a {@link DataUriProducer}.
     */
    public DataUriProducer newDataUriProducer() {
        return new DataUriProducer(this.executor);
    }

    /**
     * Creates a {@link NetworkFetchProducer}.
     */
    public NetworkFetchProducer newNetworkFetchProducer(ResponseCallback<CloseableImage> producer) {
        // This is the only producer that receives settings, scheduler, itemLookup, flag1, flag2,
        // flag3, limit and options together. It uses the IO executor from metrics, not the
        // executor field.
        return new NetworkFetchProducer(
                this.settings,
                metrics.getIoExecutor(),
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
     * Creates a {@link DiskCacheProducer}.
     */
    public DiskCacheProducer newDiskCacheProducer(
            ResponseCallback<CloseableImage> consumer) {
        return new DiskCacheProducer(
                this.primaryPool,
                this.secondaryPool,
                this.dispatcher,
                consumer);
    }

    /**
     * Creates a {@link PartialDiskCacheProducer}.
     */
    public PartialDiskCacheProducer newPartialDiskCacheProducer(
            ResponseCallback<CloseableImage> consumer) {
        // Takes the same arguments in the same order as newDiskCacheProducer, primary pool first.
        return new PartialDiskCacheProducer(
                this.primaryPool,
                this.secondaryPool,
                this.dispatcher,
                consumer);
    }

    /**
     * Creates a {@link CacheKeyProducer}.
     */
    public CacheKeyProducer newCacheKeyProducer(ResponseCallback<CloseableImage> consumer) {
        return new CacheKeyProducer(dispatcher, consumer);
    }

    /**
     * Creates a {@link EncodedMemoryCacheProducer}.
     */
    public EncodedMemoryCacheProducer newEncodedMemoryCacheProducer(
            ResponseCallback<CloseableImage> consumer) {
        return new EncodedMemoryCacheProducer(encodedCache, dispatcher, consumer);
    }

    /**
     * Creates a {@link AssetFetchProducer}.
     */
    public AssetFetchProducer newAssetFetchProducer() {
        // The local fetch producers take the fetch executor from metrics plus the shared executor.
        // They differ only in whether they get assets, contentResolver or resources.
        return new AssetFetchProducer(this.metrics.getFetchExecutor(), executor, assets);
    }

    /**
     * Creates a {@link LocalContentUriFetchProducer}.
     */
    public LocalContentUriFetchProducer newLocalContentUriFetchProducer() {
        return new LocalContentUriFetchProducer(
                this.metrics.getFetchExecutor(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalVideoThumbnailProducer}.
     */
    public LocalVideoThumbnailProducer newLocalVideoThumbnailProducer() {
        return new LocalVideoThumbnailProducer(
                this.metrics.getFetchExecutor(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalImageThumbnailProducer}.
     */
    public LocalImageThumbnailProducer newLocalImageThumbnailProducer() {
        return new LocalImageThumbnailProducer(
                this.metrics.getFetchExecutor(), executor, contentResolver);
    }

    /**
     * Creates a {@link LocalFileFetchProducer}.
     */
    public LocalFileFetchProducer newLocalFileFetchProducer() {
        return new LocalFileFetchProducer(this.metrics.getFetchExecutor(), executor);
    }

    /**
     * Creates a {@link ResourceFetchProducer}.
     */
    public ResourceFetchProducer newResourceFetchProducer() {
        return new ResourceFetchProducer(
                this.metrics.getFetchExecutor(), executor, resources);
    }

    /**
     * Creates a {@link LocalContentUriThumbnailProducer}.
     */
    public LocalContentUriThumbnailProducer newLocalContentUriThumbnailProducer() {
        // Unlike the other local fetch producers, this one does not receive the shared executor.
        return new LocalContentUriThumbnailProducer(
                this.metrics.getFetchExecutor(), contentResolver);
    }

    /**
     * Creates a {@link PostprocessorProducer}.
     */
    public PostprocessorProducer newPostprocessorProducer(Postprocessor postprocessor) {
        return new PostprocessorProducer(executor, settings, postprocessor);
    }

    /**
     * Only primaryPool is passed. secondaryPool is not used here.
     */
    public PartialResultProducer newPartialResultProducer(
            ResponseCallback<CloseableImage> consumer) {
        return new PartialResultProducer(
                primaryPool,
                dispatcher,
                executor,
                this.settings,
                consumer);
    }

    public EncodedCacheKeyMultiplexProducer newEncodedCacheKeyMultiplexProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        return new EncodedCacheKeyMultiplexProducer(
                this.bitmapCache,
                this.dispatcher,
                consumer);
    }

    public ThumbnailBranchProducer newThumbnailBranchProducer(
            ResponseCallback<CloseableReference<Image>> consumer) {
        // The consumer comes first in this argument list, unlike most of the producers here.
        return new ThumbnailBranchProducer(consumer, tracker, metrics.getBackgroundExecutor());
    }

    public LocalExifThumbnailProducer newLocalExifThumbnailProducer() {
        return new LocalExifThumbnailProducer(metrics.getFetchExecutor(), executor, contentResolver);
    }

    /**
     * multiImageFlag and rotationOptions are supplied on each call and are not stored in the
     * Renderer.
     */
    public ResizeAndRotateProducer newResizeAndRotateProducer(
            ResponseCallback<CloseableImage> consumer,
            boolean multiImageFlag,
            RotationOptions rotationOptions) {
        return new ResizeAndRotateProducer(
                metrics.getBackgroundExecutor(), executor, consumer, multiImageFlag, rotationOptions);
    }
}
