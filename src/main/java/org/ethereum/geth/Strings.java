/*
 * A native list of strings addressed by long index. It is read with get, written in place with set
 * and sized with size. toString returns the native string() rendering.
 */
package org.ethereum.geth;

import go.Seq;

public final class Strings implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    /**
     * get and set both declare Exception, so every index access needs handling by the caller.
     */
    public native String get(long p0) throws Exception ;

    public native void set(long p0,String p1) throws Exception ;

    public native long size();

    public Strings(Seq.Ref ref) {
        this.ref = ref;
    }

    public Strings()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    public native String string();

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Strings)) {
            return false;
        }
        Strings that = (Strings)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Uses the native rendering rather than a Java-built one.
     */
    @Override public String toString() {
        return this.string();
    }
}
