/*
 * Wraps an address object behind the Seq bridge that is built from a String or from a byte array,
 * each through its own native factory. getBytes and getHex are not declared to throw, while
 * setBytes and setHex are, so only writes need exception handling.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Address implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;


    /**
     * String, byte[] and Seq.Ref constructors all accept a reference, so new Address(null) is
     * ambiguous and does not compile; a typed null picks one overload.
     */
    public Address(String p0) {
        this.ref = __NewAddressFromHex(p0);
    }

    public static native Seq.Ref __NewAddressFromHex(String p0);


    public Address(byte[] p0) {
        this.ref = __NewAddressFromBytes(p0);
    }

    public static native Seq.Ref __NewAddressFromBytes(byte[] p0);

    public Address(Seq.Ref ref) {
        this.ref = ref;
    }

    @Override
    public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the bridge's count for this refnum before returning it, so the handle stays
        // counted while the number is in use.
        Seq.incGoRef(refnum);
        return refnum;
    }

    // No fields are exposed, so every Address compares equal to any other.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Address)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every Address hashes to 1, matching equals, so hash-based collections treat all
        // addresses as one key.
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Address").append("{");
        return b.append("}").toString();
    }

    // Methods for Address

    public native byte[] getBytes();

    public native String getHex();

    public native void setBytes(byte[] p0) throws Exception;

    public native void setHex(String p0) throws Exception;

}
