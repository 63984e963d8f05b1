/*
 * Holds an ASN.1 object identifier as its dotted text and converts it to and from the DER content
 * bytes. The constructor accepts only text that passes isValidIdentifier. fromContents decodes
 * bytes into text and builds the object through that constructor. getContents encodes the text
 * once and caches the bytes for encodeContents and encodedLength. Equality and hashing use the
 * dotted text only.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 OBJECT IDENTIFIER such as "1.3.14.3.2.26".
 */
public class ObjectIdentifier extends Asn1Object {
    public static final int TAG = 0x06;

    public final String identifier;
    /**
     * Cached encoding, filled on the first getContents call.
     */
    public byte[] contents;

    public ObjectIdentifier(String identifier) {
        if (identifier == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValidIdentifier(identifier)) {
            throw new IllegalArgumentException("string " + identifier + " not an OID");
        }
        this.identifier = identifier;
    }

    public String getId() {
        return identifier;
    }

    /**
     * The first arc is 0, 1 or 2, followed by at least one more arc of digits.
     */
    public static boolean isValidIdentifier(String identifier) {
        if (identifier.length() < 3 || identifier.charAt(1) != '.') {
            return false;
        }
        char first = identifier.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }
        // The limit -1 keeps trailing empty arcs, so "1.3." is rejected rather than read as "1.3".
        String[] arcs = identifier.substring(2).split("\\.", -1);
        for (String arc : arcs) {
            if (arc.isEmpty()) {
                return false;
            }
            for (int i = 0; i < arc.length(); i++) {
                if (!Character.isDigit(arc.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static ObjectIdentifier fromContents(byte[] contents) throws IOException {
        StringBuilder sb = new StringBuilder();
        BigInteger value = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < contents.length; i++) {
            int b = contents[i] & 0xff;
            // Each byte adds 7 bits, and a set high bit means more bytes follow. For example, 0x86
            // 0x48 gives 6*128+72 = 840.
            value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) == 0) {
                if (first) {
                    // The first value packs two arcs as first*40+second. Below 80 the first arc is
                    // value/40; otherwise it is 2 and the rest goes to the second arc. So 43 gives
                    // 1.3 and 100 gives 2.20.
                    int firstArc = value.compareTo(BigInteger.valueOf(80)) < 0 ? value.intValue() / 40 : 2;
                    sb.append(firstArc).append('.').append(value.subtract(BigInteger.valueOf(firstArc * 40L)));
                    first = false;
                } else {
                    sb.append('.').append(value);
                }
                value = BigInteger.ZERO;
            } else if (i == contents.length - 1) {
                throw new IOException("truncated object identifier");
            }
        }
        // Empty contents build empty text, which the constructor rejects.
        return new ObjectIdentifier(sb.toString());
    }

    public synchronized byte[] getContents() {
        if (contents == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String[] arcs = identifier.split("\\.");
            // Packs the first two arcs into one value, the inverse of the split in fromContents.
            writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
            for (int i = 2; i < arcs.length; i++) {
                writeArc(out, new BigInteger(arcs[i]));
            }
            contents = out.toByteArray();
        }
        return contents;
    }

    public static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        // Counts 7-bit groups, at least one, so zero writes a single 0x00. 840 has 10 bits, so it
        // becomes two groups, 0x86 0x48, with the high bit set on every group but the last.
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int b = arc.shiftRight(i * 7).intValue() & 0x7f;
            out.write(i == 0 ? b : b | 0x80);
        }
    }

    @Override
    public void encodeContents(Asn1Writer encoder, boolean plusLayerTag) throws IOException {
        encoder.writeEncoded(plusLayerTag, TAG, getContents());
    }

    @Override
    public int encodedLength() {
        int length = getContents().length;
        // One tag byte, then the length field, then the contents.
        return 1 + Asn1Writer.lengthOfLength(length) + length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        return other instanceof ObjectIdentifier && identifier.equals(((ObjectIdentifier) other).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
