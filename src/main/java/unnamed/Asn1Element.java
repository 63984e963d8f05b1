package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the ASN.1 objects: encodes itself to a stream or to bytes, in BER or in a named
 * encoding ("DER" or "DL").
 */
public abstract class Asn1Element implements Asn1Convertible {

    public void encodeTo(OutputStream stream) throws IOException {
        Asn1Writer.create(stream).writeObject(toPrimitive());
    }

    public void encodeWithEncoding(OutputStream stream, String encoding) throws IOException {
        Asn1Writer.createWithEncoding(stream, encoding).writeObject(toPrimitive());
    }

    /**
     * Uses the plain writer, so objects are written as they stand, not as DER.
     */
    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        encodeTo(bOut);
        return bOut.toByteArray();
    }

    /**
     * Only "DER" changes the output; any other name encodes exactly like getEncoded().
     */
    public byte[] getEncoded(String encoding) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        encodeWithEncoding(bOut, encoding);
        return bOut.toByteArray();
    }
}
