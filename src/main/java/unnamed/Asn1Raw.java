/*
 * Keeps any ASN.1 element that the reader maps to no type of its own as a single identifier octet
 * and its contents. It writes them back unchanged, with the length worked out again from the
 * contents.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * An ASN.1 object kept as its identifier octet and contents.
 */
public class Asn1Raw extends Asn1Object {
    public final int tag;
    public final byte[] contents;

    public Asn1Raw(int tag, byte[] contents) {
        this.tag = tag;
        this.contents = contents.clone();
    }

    @Override
    public void encodeContents(Asn1Writer encoder, boolean plusLayerTag) throws IOException {
        encoder.writeEncoded(plusLayerTag, tag, contents);
    }

    @Override
    public int encodedLength() {
        // Counts only one octet for the tag, which matches the single identifier octet kept in
        // tag.
        return 1 + Asn1Writer.lengthOfLength(contents.length) + contents.length;
    }

    @Override
    public boolean isConstructed() {
        // Bit 0x20 of the identifier octet marks the constructed form, so 0x30 is constructed and
        // 0x04 is not.
        return (tag & 0x20) != 0;
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        return other instanceof Asn1Raw && tag == ((Asn1Raw) other).tag
                && Arrays.equals(contents, ((Asn1Raw) other).contents);
    }

    @Override
    public int hashCode() {
        return tag ^ Arrays.hashCode(contents);
    }
}
