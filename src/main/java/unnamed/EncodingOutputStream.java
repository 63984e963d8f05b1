/*
 * Base for output streams that encode structures onto a wrapped stream. Single-byte and array
 * writes, flush and close all go straight to stream, so subclasses only add encoding methods, and
 * closing this stream closes the wrapped one.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes encoded structures to the wrapped stream.
 */
public abstract class EncodingOutputStream extends OutputStream {
    public final OutputStream stream;

    public EncodingOutputStream(OutputStream os) {
        this.stream = os;
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
