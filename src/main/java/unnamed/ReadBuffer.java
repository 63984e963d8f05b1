package unnamed;

/**
 * A buffer read from front to back.
 */
public interface ReadBuffer {
    /**
     * Number of bytes left to read.
     */
    int readableBytes();

    /**
     * Reads the next byte as a value from 0 to 255.
     */
    int readUnsignedByte();

    /**
     * Copies the next length bytes into dest from destOffset on and moves past them.
     */
    void readBytes(byte[] dest, int destOffset, int length);

    /**
     * Reads the next length bytes as a buffer of their own.
     */
    ReadBuffer readSlice(int length);
}
