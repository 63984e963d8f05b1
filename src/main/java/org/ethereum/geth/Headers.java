/*
 * Wraps a read-only Go-side list of Header handles. It exposes only size and indexed get, so Java
 * code can read entries but cannot add or replace them.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Headers implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Headers(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __New();
    /**
     * Creates a list natively through __New; with no size argument, its initial contents are
     * whatever native code provides.
     */
    public Headers() { this.ref = __New(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native long size();
    /**
     * Valid indexes run from 0 to size() - 1; get declares Exception for failures the native side
     * reports.
     */
    public native Header get(long index) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Headers)) {
            return false;
        }
        Headers that = (Headers)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Headers").append("{");
        return b.append("}").toString();
    }
}
