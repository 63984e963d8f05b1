/*
 * Wraps a Go-side list of Enode handles that is addressed by a long index. Each constructor has
 * native code create a list and keeps only the returned Seq.Ref. size, get, set and append then
 * run natively on the list that ref names.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Enodes implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Enodes(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewEnodes(long size);
    /**
     * The size is passed to native code unchanged, so any check on it, such as for a negative
     * value, happens on the Go side.
     */
    public Enodes(long size) { this.ref = __NewEnodes(size); }
    
    public static native Seq.Ref __NewEnodesEmpty();
    public Enodes() { this.ref = __NewEnodesEmpty(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native long size();
    /**
     * get and set declare Exception, so callers must handle any failure the native side reports
     * for the index they pass.
     */
    public native Enode get(long index) throws Exception;
    public native void set(long index, Enode value) throws Exception;
    
    public native void append(Enode value);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Enodes)) {
            return false;
        }
        Enodes that = (Enodes)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Enodes").append("{");
        return b.append("}").toString();
    }
}
