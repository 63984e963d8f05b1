/*
 * A shared interface for reading an image's type, EXIF orientation and pixels from one source
 * several times. Each query rewinds the source first. The stream variant wraps the InputStream in
 * an InputStreamRewinder backed by the ArrayPool, and the file-descriptor variant uses a
 * ParcelFileDescriptorRewinder. Type and orientation are found by trying the given
 * ImageHeaderParser list through ImageHeaderParserUtils. decodeBitmap passes the caller's
 * BitmapFactory.Options straight to BitmapFactory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ImageTypeParser {
    @Nullable
    Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getImageOrientation() throws IOException;

    void close();

    /**
     * Used to read data from an InputStream containing image data.
     */
    final class InputStreamImageReader implements ImageTypeParser {
        /**
         * Buffers what has been read, so the stream can go back to its start for each query below.
         */
        public final InputStreamRewinder rewinder;
        public final ArrayPool byteArrayPool;
        public final List<ImageHeaderParser> parsers;

        public InputStreamImageReader(InputStream is, List<ImageHeaderParser> parsers,
                               ArrayPool byteArrayPool) {
            this.byteArrayPool = Preconditions.checkNotNull(byteArrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            rewinder = new InputStreamRewinder(is, byteArrayPool);
        }

        @Override
        public int getImageOrientation() throws IOException {
            // Rewinds before parsing, so header parsing starts from the first byte even after
            // other reads.
            return ImageHeaderParserUtils.getOrientation(parsers, rewinder.rewindAndGet(),
                    byteArrayPool);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // The padding Rect is null. With options.inJustDecodeBounds set, only the bounds are
            // filled in and null is returned.
            return BitmapFactory.decodeStream(rewinder.rewindAndGet(), null, options);
        }

        @Override
        public void close() {
            // Ends use of the rewinder; call it once all queries are done.
            rewinder.cleanup();
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(parsers, rewinder.rewindAndGet(), byteArrayPool);
        }
    }

    /**
     * Used to read data from a ParcelFileDescriptor containing image data.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    final class FileDescriptorImageReader implements ImageTypeParser {
        /**
         * Moves the descriptor back to the start of the file before each use.
         */
        public final ParcelFileDescriptorRewinder fileDescriptorReader;
        public final ArrayPool byteArrayPool;
        public final List<ImageHeaderParser> parsers;

        public FileDescriptorImageReader(ParcelFileDescriptor fd, List<ImageHeaderParser> parsers,
                                         ArrayPool byteArrayPool) {
            this.byteArrayPool = Preconditions.checkNotNull(byteArrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            fileDescriptorReader = new ParcelFileDescriptorRewinder(fd);
        }

        @Override
        public int getImageOrientation() throws IOException {
            // Passes the rewinder itself rather than a stream, so ImageHeaderParserUtils does the
            // rewinding.
            return ImageHeaderParserUtils.getOrientation(parsers, fileDescriptorReader,
                    byteArrayPool);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // Rewinds first, so decoding starts at the beginning even after header parsing has
            // moved the position.
            ParcelFileDescriptor parcelFileDescriptor = fileDescriptorReader.rewindAndGet();
            return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        }

        /**
         * The descriptor is not closed here.
         */
        @Override
        public void close() {
            // Do nothing.
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(parsers, fileDescriptorReader, byteArrayPool);
        }
    }
}
