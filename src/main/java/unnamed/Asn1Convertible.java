package unnamed;

/**
 * Anything that has an ASN.1 primitive form.
 */
public interface Asn1Convertible {
    /**
     * Returns the object's ASN.1 form, which the encoders write out.
     */
    Asn1Object toPrimitive();
}
