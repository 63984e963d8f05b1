package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * {@link ModelLoader} which translates {@link Uri} models into {@link InputStream} data.
 *
 * 仅在请求尺寸符合要求时，通过{@link ThumbnailFetcher}加载给定{@link android.net.Uri}的数据。
 */
public class StreamUriLoader implements ModelLoader<Uri, InputStream> {

    public final Context context;

    public StreamUriLoader(Context context) {
        // Hold the application context rather than the given one.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height,
                                        @NonNull Options options) {
        // For sizes that are not thumbnails this returns null, meaning this loader gives no load
        // data for the request.
        if (MediaStoreUtil.isThumbnailSize(width, height)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
        }
        return null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Claims MediaStore image URIs, even though buildLoadData may still decline by size.
        return MediaStoreUtil.isMediaStoreImageUri(uri);
    }

    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public StreamFactory(Context context) {
            // Stores the context as given; StreamUriLoader itself switches to the application
            // context.
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StreamUriLoader(context);
        }

        @Override
        public void teardown() {
            // Nothing to release.
        }
    }
}
