package unnamed;

/**
 * Writes bytes one after another into a fixed-size array.
 */
public class ByteWriter {
    public final byte[] bytes;
    private int position;

    private ByteWriter(int size) {
        this.bytes = new byte[size];
    }

    public static ByteWriter allocate(int size) {
        return new ByteWriter(size);
    }

    public ByteWriter putByte(byte b) {
        // Writing past the allocated size throws ArrayIndexOutOfBoundsException.
        bytes[position++] = b;
        return this;
    }

    public ByteWriter putBytes(byte[] data) {
        System.arraycopy(data, 0, bytes, position, data.length);
        position += data.length;
        return this;
    }

    /**
     * The sum of the bytes written so far, each taken unsigned.
     */
    public int checksum() {
        int sum = 0;
        for (int i = 0; i < position; i++) {
            // The mask counts each byte as 0..255; for example, byte -1 adds 255, not -1.
            sum += bytes[i] & 0xff;
        }
        return sum;
    }
}
