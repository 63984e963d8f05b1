/*
 * Proxies a sequence of BigInt handles behind the Seq bridge, with get, set and size acting on the
 * native object that ref names. get and set are declared to throw Exception, so a native failure
 * reaches the caller as a checked exception.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class BigInts implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public BigInts() { this.ref = __New(); }
    
    public static native Seq.Ref __New();
    
    public BigInts(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before handing it out, so the sequence stays
        // counted while the number is in use.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every BigInts compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BigInts)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Every BigInts hashes to 1, matching the equals rule that all instances compare equal.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BigInts").append("{");
        return b.append("}").toString();
    }
    
    // Methods for BigInts
    
    public native BigInt get(long p0) throws Exception;
    
    public native void set(long p0, BigInt p1) throws Exception;
    
    public native long size();
    
}
