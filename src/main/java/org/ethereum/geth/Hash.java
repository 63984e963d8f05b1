/*
 * Wraps a Go-side hash value that can be built from raw bytes or from a hex string. Its bytes can
 * be read and replaced in either form. Unlike most handle classes in this package, equality and
 * hashing use the hash's actual bytes, so two separate handles to the same value compare equal.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Hash implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Hash(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewHashFromBytes(byte[] bytes);
    public Hash(byte[] bytes) { this.ref = __NewHashFromBytes(bytes); }
    
    public static native Seq.Ref __NewHashFromHex(String hex);
    public Hash(String hex) { this.ref = __NewHashFromHex(hex); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native byte[] getBytes();
    
    /**
     * Replacing the contents can fail natively, for example when the input has the wrong form, so
     * both setters declare Exception, while the constructors do not.
     */
    public native void setBytes(byte[] bytes) throws Exception;
    
    public native String getHex();
    
    public native void setHex(String hex) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hash)) {
            return false;
        }
        Hash that = (Hash)o;
        // Each side fetches its bytes with a native call, and the two arrays are compared element
        // by element.
        return Arrays.equals(this.getBytes(), that.getBytes());
    }
    @Override public int hashCode() {
        // Uses the same byte array as equals, so handles that are equal always have the same hash
        // code.
        return Arrays.hashCode(getBytes());
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Hash").append("{");
        return b.append("}").toString();
    }
}
