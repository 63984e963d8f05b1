package unnamed;

import com.facebook.imageformat.ImageFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transcodes data from an input stream into an output stream.
 */
public interface Codec {
    /**
     * Tells whether this codec supports the given data type.
     */
    public boolean canHandle(ImageFormat content);

    /**
     * Transcodes {@code inputStream} into {@code outputStream}.
     */
    public void transcode(InputStream inputStream, OutputStream outputStream, int priority) throws IOException;

    /**
     * Copies bytes without transcoding.
     */
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException;
}
