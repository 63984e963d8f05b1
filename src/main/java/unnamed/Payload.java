package unnamed;

/**
 * Result of a task: its bytes and their content type.
 */
public final class Payload {
    public final byte[] data;
    public final String contentType;

    public Payload(byte[] data, String contentType) {
        // The array is kept as given, not copied, so later changes by the caller show here.
        this.data = data;
        this.contentType = contentType;
    }

    public byte[] getData() {
        return data;
    }

    public String getContentType() {
        return contentType;
    }
}
