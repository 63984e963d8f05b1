/*
 * Holds an ASN.1 INTEGER as its raw two's-complement content bytes and writes them back through
 * Asn1Writer as tag 0x02, a length and those bytes. getValue and toString rebuild the number from
 * the same bytes.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * ASN.1 INTEGER, stored as its two's-complement big-endian bytes.
 */
public class Asn1Integer extends Asn1Object {
    public static final int TAG = 0x02;

    public final byte[] bytes;

    public Asn1Integer(BigInteger value) {
        // BigInteger.toByteArray gives the shortest two's-complement form with at least one byte,
        // so 128 becomes 00 80 and -1 becomes FF.
        this.bytes = value.toByteArray();
    }

    public Asn1Integer(byte[] contents) {
        // An INTEGER needs at least one content octet, and new BigInteger would throw on an empty
        // array later in getValue.
        if (contents.length == 0) {
            throw new IllegalArgumentException("malformed integer");
        }
        this.bytes = contents.clone();
    }

    public BigInteger getValue() {
        return new BigInteger(bytes);
    }

    @Override
    public void encodeContents(Asn1Writer encoder, boolean plusLayerTag) throws IOException {
        encoder.writeEncoded(plusLayerTag, TAG, bytes);
    }

    @Override
    public int encodedLength() {
        // Counts one tag octet, the length octets and the contents; for example, 200 content bytes
        // give 1 + 2 + 200 = 203.
        return 1 + Asn1Writer.lengthOfLength(bytes.length) + bytes.length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        // Equality compares the exact bytes, so 00 01 and 01 are unequal even though both mean 1.
        return other instanceof Asn1Integer && Arrays.equals(bytes, ((Asn1Integer) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return getValue().toString();
    }
}
