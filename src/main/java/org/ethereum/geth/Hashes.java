/*
 * Wraps a Go-side growable list of Hash handles, such as the topics returned by Log.getTopics. It
 * has the same shape as Enodes: a sized or empty native constructor, then size, get, set and
 * append on the list named by ref.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Hashes implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Hashes(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewHashes(long size);
    /**
     * Geth.newHashes and newHashesEmpty create the same two kinds of list as these constructors.
     */
    public Hashes(long size) { this.ref = __NewHashes(size); }
    
    public static native Seq.Ref __NewHashesEmpty();
    public Hashes() { this.ref = __NewHashesEmpty(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native long size();
    public native Hash get(long index) throws Exception;
    public native void set(long index, Hash value) throws Exception;
    
    /**
     * append declares no exception, unlike set, so growing the list is not reported as a failure
     * point the way an indexed write is.
     */
    public native void append(Hash value);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hashes)) {
            return false;
        }
        Hashes that = (Hashes)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Hashes").append("{");
        return b.append("}").toString();
    }
}
