/*
 * Writes tag-length-value records to the wrapped stream and can wrap each one in a
 * context-specific tag built from tagBits. With tagged off, the tag is written as given. With
 * tagged and constructed on, the whole inner record is nested inside the context tag, which
 * carries the constructed flag. With tagged on but constructed off, the context tag replaces the
 * original one and keeps its constructed bit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class TaggedOutputStream extends EncodingOutputStream {

    /**
     * These three fields are read on every writeTagged call, so changing them only affects later
     * records.
     */
    public boolean constructed;
    public int tagBits;
    public boolean tagged = false;


    public TaggedOutputStream(OutputStream os) {
        super(os);
    }


    public void writeTagged(int tag, byte[] bytes) throws IOException {
        if (tagged) {
            // 0x80：上下文类标记，0x20：构造类型标记
            int tagNum = (tagBits | 0x80);

            if (constructed) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                writeTagAndBytes(baos, tag, bytes);

                // Example: with tagBits 1 and inner tag 4 with 3 data bytes, the inner record is 5
                // bytes (04 03 plus the data) and is written after A1 05.
                writeTagAndBytes(stream, tagNum | 0x20, baos.toByteArray());
            } else {
                if ((tag & 0x20) != 0) {
                    writeTagAndBytes(stream, tagNum | 0x20, bytes);
                } else {
                    writeTagAndBytes(stream, tagNum, bytes);
                }
            }

        } else {
            writeTagAndBytes(stream, tag, bytes);
        }
    }

    public void writeTagAndBytes(OutputStream out, int tag, byte[] bytes) throws IOException {
        out.write(tag);
        writeLength(out, bytes.length);
        out.write(bytes);
    }

    public final void writeLength(OutputStream out, int length)
            throws IOException {
        // Lengths up to 127 take one byte. Longer lengths write 0x80 plus the count of length
        // bytes, then the length in big-endian order: 300 becomes 82 01 2C.
        if (length > 127) {
            int size = 1;
            int val = length;

            while ((val >>>= 8) != 0) {
                size++;
            }

            out.write((byte) (size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                out.write((byte) (length >> i));
            }
        } else {
            out.write((byte) length);
        }
    }
}
