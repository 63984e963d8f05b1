/*
 * Forwards every ReadBuffer read to a wrapped buffer, so subclasses override only the calls they
 * change. The constructor rejects a null buffer with a NullPointerException naming "buf".
 */
package unnamed;

import com.google.common.base.Preconditions;

/**
 * Buffer which delegates its calls to the provided buffer
 */
public abstract class DelegatingBuffer implements ReadBuffer {

    public final ReadBuffer buffer;

    public DelegatingBuffer(ReadBuffer buf) {
        this.buffer = Preconditions.checkNotNull(buf, "buf");
    }

    @Override
    public void readBytes(byte[] bytes, int index, int length) {
        buffer.readBytes(bytes, index, length);
    }

    @Override
    public int readableBytes() {
        return buffer.readableBytes();
    }

    @Override
    public ReadBuffer readSlice(int length) {
        return buffer.readSlice(length);
    }

    @Override
    public int readUnsignedByte() {
        return buffer.readUnsignedByte();
    }
}
