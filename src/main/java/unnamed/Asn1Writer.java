package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 objects as tag, length and contents. The DER writer writes each object's DER form.
 */
public class Asn1Writer {
    public final OutputStream os;
    public final boolean der;

    public Asn1Writer(OutputStream os, boolean der) {
        this.os = os;
        this.der = der;
    }

    public static Asn1Writer create(OutputStream out) {
        return new Asn1Writer(out, false);
    }

    /**
     * "DER" gives a DER writer; any other encoding writes objects as they are.
     */
    public static Asn1Writer createWithEncoding(OutputStream out, String encoding) {
        return new Asn1Writer(out, "DER".equals(encoding));
    }

    public void writeObject(Asn1Object obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        (der ? obj.toDerObject() : obj).encodeContents(this, true);
        // Flushed after every object, so its bytes reach the underlying stream at once.
        os.flush();
    }

    public void writeEncoded(boolean withTag, int tag, byte[] contents) throws IOException {
        // With withTag false, only length and contents are written.
        if (withTag) {
            os.write(tag);
        }
        writeLength(contents.length);
        os.write(contents);
    }

    /**
     * Short form up to 127, else 0x80 | byte count followed by the length big-endian.
     */
    public void writeLength(int length) throws IOException {
        // Example: 300 needs two bytes, so it is written 82 01 2C; 127 stays the single byte 7F.
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                size++;
            }
            os.write((byte) (size | 0x80));
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                os.write((byte) (length >> i));
            }
        } else {
            os.write((byte) length);
        }
    }

    /**
     * Must count the bytes writeLength writes: 127 gives 1, 300 gives 3.
     */
    public static int lengthOfLength(int length) {
        int count = 1;
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                size++;
            }
            count += size;
        }
        return count;
    }
}
