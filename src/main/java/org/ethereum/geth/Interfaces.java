/*
 * Wraps a fixed-size Go-side list of Interface values. It can be read and written by index, but it
 * has no append. It is the argument container taken by Geth.deployContract.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Interfaces implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Interfaces(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewInterfaces(long size);
    /**
     * The size is fixed at creation, so every slot must be filled through set before the list is
     * used.
     */
    public Interfaces(long size) { this.ref = __NewInterfaces(size); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native long size();
    public native Interface get(long index) throws Exception;
    /**
     * set declares Exception for an index or value the native side rejects.
     */
    public native void set(long index, Interface value) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Interfaces)) {
            return false;
        }
        Interfaces that = (Interfaces)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Interfaces").append("{");
        return b.append("}").toString();
    }
}
