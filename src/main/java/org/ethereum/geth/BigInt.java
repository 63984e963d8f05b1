/*
 * Wraps an integer object behind the Seq bridge, built from a long and read or written as bytes,
 * as a long, or as a String paired with a long. Unlike most proxies here, toString gives the
 * native string() result instead of a fixed class name.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class BigInt implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public BigInt(long p0) { this.ref = __NewBigInt(p0); }
    
    public static native Seq.Ref __NewBigInt(long p0);
    
    public BigInt(Seq.Ref ref) { this.ref = ref; }

    /**
     * Crosses the bridge, so printing or logging a BigInt costs a native call and shows text
     * produced natively.
     */
    @Override public String toString() { return string(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the bridge's count for this refnum before returning it.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every BigInt compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BigInt)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Still 1 for every instance, even though toString differs by value, so hashing and
        // equality ignore the number held.
        return Arrays.hashCode(new Object[] {});
    }
    
    // Methods for BigInt
    
    public native byte[] getBytes();
    
    public native long getInt64();
    
    public native String getString(long p0);
    
    public native void setBytes(byte[] p0);
    
    public native void setInt64(long p0);
    
    public native void setString(String p0, long p1);
    
    public native String string();
    
}
