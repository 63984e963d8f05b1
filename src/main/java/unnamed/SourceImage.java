/*
 * Encoded image bytes with a width and height as given, which are not checked against the data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Encoded image bytes with the size of the image they hold.
 */
public class SourceImage {
    public final byte[] data;
    public final int width;
    public final int height;

    public SourceImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public InputStream getInputStream() {
        // Each call gives a new stream starting at the first byte.
        return new ByteArrayInputStream(data);
    }

    public int getSize() {
        // Size in bytes of the encoded data, not a pixel count.
        return data.length;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
