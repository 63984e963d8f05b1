package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Callers supply the stream, and nothing here requires writeTo to close it.
 */
public interface StreamWriter {
    // Writes the content to the given stream.
    int writeTo(OutputStream output) throws IOException;
}
