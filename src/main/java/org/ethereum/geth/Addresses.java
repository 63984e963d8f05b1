/*
 * Proxies a growable sequence of Address handles behind the Seq bridge, adding append besides get,
 * set and size. It starts either from a dedicated empty factory or from __NewAddresses with a long
 * that Java forwards unchanged.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Addresses implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    /**
     * The no-argument form calls its own empty factory rather than passing 0 to __NewAddresses.
     */
    public Addresses() { this.ref = __NewAddressesEmpty(); }
    
    public static native Seq.Ref __NewAddressesEmpty();
    
    public Addresses(long p0) { this.ref = __NewAddresses(p0); }
    
    public static native Seq.Ref __NewAddresses(long p0);
    
    public Addresses(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before returning it, keeping the sequence
        // counted while the number crosses over.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Addresses compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Addresses)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1 for an empty array, consistent with equals treating every Addresses as equal.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Addresses").append("{");
        return b.append("}").toString();
    }
    
    // Methods for Addresses
    
    public native void append(Address p0);
    
    /**
     * Only get and set are declared to throw; append and size need no try block.
     */
    public native Address get(long p0) throws Exception;
    
    public native void set(long p0, Address p1) throws Exception;
    
    public native long size();
    
}
