package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * 加载 file:///android_asset/ 下资源的{@link ModelLoader}。
 * <p>
 * 使用{@link AssetManager}打开资源，数据由对应的工厂生成的fetcher读取。
 *
 * @param <Data> The type of data that will be returned for the asset (ie {@link InputStream})
 */
public class AssetUriLoader<Data> implements ModelLoader<Uri, Data> {

    public static final int ASSET_PREFIX_LENGTH = (ContentResolver.SCHEME_FILE + ":///android_asset/").length();

    public final AssetManager assetManager;
    public final AssetFetcherFactory<Data> factory;

    public AssetUriLoader(AssetManager assetManager, AssetFetcherFactory<Data> factory) {
        this.assetManager = assetManager;
        this.factory = factory;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
                                 @NonNull Options options) {
        // The ObjectKey over the URI makes the cache key the full URI, while only the text after
        // the prefix reaches the fetcher.
        return new ModelLoader.LoadData<>(new ObjectKey(uri),
                factory.openFetcher(assetManager, uri.toString().substring(ASSET_PREFIX_LENGTH)));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Checks that the path is not empty before calling get(0), so a file URI with no segments
        // is rejected instead of throwing.
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    /**
     * Factory for producing {@link AssetUriLoader}s from {@link Uri}s for {@link InputStream}s.
     */
    public static class AssetStreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            AssetFetcherFactory<InputStream> {
        /**
         * Handed to each loader this factory builds; openFetcher then receives it back from that
         * loader.
         */
        public final AssetManager assetManager;

        public AssetStreamFactory(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public DataFetcher<InputStream> openFetcher(AssetManager assetManager, String path) {
            return new StreamAssetPathFetcher(assetManager, path);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the fetcher factory, so loaders built here open
            // StreamAssetPathFetcher instances.
            return new AssetUriLoader<>(assetManager, this);
        }

        @Override
        public void teardown() {
            // Nothing to release.
        }
    }

    /**
     * 工厂为{@link AssetUriLoader AssetUriLoaders} 以及Asset到{@link ParcelFileDescriptor ParcelFileDescriptors}的{@link Uri Uris} 。
     */
    public static class AssetFileDescriptorFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            AssetFetcherFactory<ParcelFileDescriptor> {

        public final AssetManager assetManager;

        public AssetFileDescriptorFactory(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> openFetcher(AssetManager assetManager, String path) {
            return new FileDescriptorAssetPathFetcher(assetManager, path);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the fetcher factory, so loaders built here open
            // FileDescriptorAssetPathFetcher instances.
            return new AssetUriLoader<>(assetManager, this);
        }

        @Override
        public void teardown() {
            // Nothing to release.
        }
    }

    /**
     * 内部工厂接口，用于使文件描述符和流生成函数适应单个工厂。
     */
    public interface AssetFetcherFactory<Data> {
        DataFetcher<Data> openFetcher(AssetManager assetManager, String assetPath);
    }
}
