/*
 * Parses a byte array one element at a time. readObject reads the identifier octet, gets the
 * length from readLength, reads exactly that many content octets, and then picks the type by tag.
 * Callers loop until readObject returns null. Nested contents stay as plain bytes inside Asn1Raw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads definite-length ASN.1 objects from bytes. INTEGER and OBJECT IDENTIFIER become their own
 * types; anything else is kept as tag and contents.
 */
public class Asn1Reader {
    public final ByteArrayInputStream in;

    public Asn1Reader(byte[] data) {
        this.in = new ByteArrayInputStream(data);
    }

    public int available() {
        return in.available();
    }

    /**
     * Returns null at the end of the input.
     */
    public Asn1Object readObject() throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        // When the low five bits are all set, the tag number continues in further octets, and that
        // form is refused.
        if ((tag & 0x1f) == 0x1f) {
            throw new IOException("high-tag-number form not supported");
        }
        int length = readLength();
        // Checking against the bytes left means a huge declared length fails here, before an array
        // of that size is allocated.
        if (length > in.available()) {
            throw new IOException("corrupted stream - out of bounds length found: " + length);
        }
        byte[] contents = new byte[length];
        // A zero length skips the read and gives empty contents.
        if (length > 0 && in.read(contents, 0, length) != length) {
            throw new IOException("EOF found when length expected");
        }
        switch (tag) {
            case Asn1Integer.TAG:
                return new Asn1Integer(contents);
            case ObjectIdentifier.TAG:
                return ObjectIdentifier.fromContents(contents);
            default:
                return new Asn1Raw(tag, contents);
        }
    }

    public int readLength() throws IOException {
        int length = in.read();
        if (length < 0) {
            throw new IOException("EOF found when length expected");
        }
        // A lone 0x80 is the indefinite-length marker, which this reader rejects.
        if (length == 0x80) {
            throw new IOException("indefinite-length encoding not supported");
        }
        if (length > 127) {
            // In the long form, the low seven bits count the length octets that follow: 82 01 F4
            // gives two octets and a length of 500.
            int size = length & 0x7f;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = in.read();
                if (next < 0) {
                    throw new IOException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            // Four length octets whose top bit is set overflow int and come out negative, as with
            // 84 80 00 00 00.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        return length;
    }
}
