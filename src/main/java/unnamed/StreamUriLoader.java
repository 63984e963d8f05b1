package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

/**
 * {@link ModelDataLoader} which translates {@link Uri} models into {@link InputStream} data.
 *
 * 仅在请求尺寸符合要求时，通过{@link ThumbnailFetcher}加载给定{@link android.net.Uri}的数据。
 */
public class StreamUriLoader implements ModelDataLoader<Uri, InputStream> {

    public final Context context;

    public StreamUriLoader(Context context) {
        // Hold the application context rather than the given one.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height,
                                        @NonNull LoadOptions options) {
        // For sizes that are not thumbnails this returns null, meaning this loader gives no load
        // data for the request.
        if (MediaStoreHelper.isThumbnailSize(width, height)) {
            return new LoadData<>(new ModelKey(uri), ThumbnailFetcher.create(context, uri));
        }
        return null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Claims every MediaStore URI, even though buildLoadData may still decline by size.
        return MediaStoreHelper.isMediaStoreUri(uri);
    }

    public static class StreamFactory implements ModelDataLoaderFactory<Uri, InputStream> {
        public final Context context;

        public StreamFactory(Context context) {
            // Stores the context as given; StreamUriLoader itself switches to the application
            // context.
            this.context = context;
        }

        @NonNull
        @Override
        public ModelDataLoader<Uri, InputStream> build(MultiLoaderFactory multiFactory) {
            return new StreamUriLoader(context);
        }
    }
}
