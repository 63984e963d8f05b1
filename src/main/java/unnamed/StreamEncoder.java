package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an output stream so that written data is encoded.
 */
public interface StreamEncoder {
    /**
     * Returns the content type.
     */
    public String getContentType();

    /**
     * Returns an output stream that writes to {@code os}.
     */
    public OutputStream wrapOutput(OutputStream os) throws IOException;
}
