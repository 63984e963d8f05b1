/*
 * Encodes an ECDSA signature as an ASN.1 SEQUENCE. contents writes r and then s, each with its own
 * tag, and encodeContents wraps those bytes under tag 0x30. encodedLength adds the tag byte and
 * the length bytes to the size of both parts. Equality and hashing use r and s.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ECDSA signature as the ASN.1 SEQUENCE { INTEGER r, INTEGER s }.
 */
public class SignatureStructure extends Asn1Object {
    public static final int TAG = 0x30;

    public final SignatureValue r;
    public final OrderValue s;

    public SignatureStructure(SignatureValue r, OrderValue s) {
        this.r = r;
        this.s = s;
    }

    public byte[] contents() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1Writer out = new Asn1Writer(bOut, true);
        // The order r then s is part of the encoding.
        r.encodeContents(out, true);
        s.encodeContents(out, true);
        return bOut.toByteArray();
    }

    @Override
    public void encodeContents(Asn1Writer encoder, boolean plusLayerTag) throws IOException {
        encoder.writeEncoded(plusLayerTag, TAG, contents());
    }

    @Override
    public int encodedLength() {
        int length = r.encodedLength() + s.encodedLength();
        // E.g. two parts of 35 bytes each give 1 + lengthOfLength(70) + 70.
        return 1 + Asn1Writer.lengthOfLength(length) + length;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        if (!(other instanceof SignatureStructure)) {
            return false;
        }
        SignatureStructure that = (SignatureStructure) other;
        return r.equals(that.r) && s.equals(that.s);
    }

    @Override
    public int hashCode() {
        return r.hashCode() * 31 + s.hashCode();
    }
}
