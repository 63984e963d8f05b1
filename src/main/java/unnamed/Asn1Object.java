/*
 * Base for ASN.1 primitive objects. Parsing from bytes goes through Asn1Reader, and encoding goes
 * to an Asn1Writer, which relies on encodeContents and encodedLength from subclasses. Equality is
 * judged on the primitive form, so any Asn1Convertible whose toPrimitive gives equal content
 * compares equal.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Asn1Object
    extends Asn1Element
{

    /**
     * Reads exactly one object. Trailing bytes are rejected, and a ClassCastException raised while
     * reading is turned into an IOException, so bad input surfaces here as IOException.
     */
    public static Asn1Object fromByteArray(byte[] data) throws IOException
    {
        Asn1Object obj;
        Asn1Reader asn1 = new Asn1Reader(data);

        try
        {
            obj = asn1.readObject();
            if (asn1.available() != 0)
            {
                throw new IOException("Extra data detected in stream");
            }

            return obj;
        }
        catch (ClassCastException e)
        {
            throw new IOException("cannot recognise object in stream");
        }
    }

    /**
     * Final and returns this, so an Asn1Object is always its own primitive form.
     */
    @Override
    public final Asn1Object toPrimitive()
    {
        return this;
    }

    public abstract void encodeContents(Asn1Writer encoder, boolean plusLayerTag) throws IOException;

    public abstract int encodedLength() throws IOException;

    /**
     * 将对象编码后写入输出流。
     *
     * @throws java.io.IOException if encoding could not be completed.
     */
    @Override
    public void encodeTo(OutputStream stream) throws IOException
    {
        Asn1Writer out = Asn1Writer.create(stream);

        out.writeObject(this);
    }

    @Override
    public void encodeWithEncoding(OutputStream stream, String encoding) throws IOException
    {
        // The writer is picked by the encoding name, which Asn1Writer.createWithEncoding
        // interprets.
        Asn1Writer out = Asn1Writer.createWithEncoding(stream, encoding);

        out.writeObject(this);
    }

    /*
     * 返回DER形式的对象，默认返回自身。
     */
    public Asn1Object toDerObject()
    {
        return this;
    }

    /**
     * 返回DL形式的对象，默认返回自身。
     */
    public Asn1Object toDlObject()
    {
        return this;
    }

    public abstract boolean isConstructed();

    /**
     * Converts o to its primitive and defers to asn1Equals, so subclasses define content equality
     * there and cannot override equals itself.
     */
    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof Asn1Convertible))
        {
            return false;
        }

        return asn1Equals(((Asn1Convertible)o).toPrimitive());
    }

    /**
     * Same check as equals, but it takes an Asn1Object directly and skips the conversion step.
     */
    public final boolean isSameOrEqual(Asn1Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        return asn1Equals(obj);
    }

    public abstract boolean asn1Equals(Asn1Object other);
}
