/*
 * A native list of Hashes lists. The long constructor hands its number to __NewTopics, the
 * no-argument one builds an empty list via __NewTopicsEmpty, and the Seq.Ref one adopts an
 * existing list. Elements are read with get, replaced with set and added with append.
 */
package org.ethereum.geth;

import go.Seq;

public final class Topics implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    /**
     * Indexes are long values. get and set declare Exception, while append and size do not.
     */
    public native Hashes get(long p0) throws Exception ;

    public native void set(long p0,Hashes p1) throws Exception ;

    public native void append(Hashes p0);

    public native long size();

    public Topics(long p0)  {
        this.ref = __NewTopics(p0);
    }

    public Topics()  {
        this.ref = __NewTopicsEmpty();
    }

    public Topics(Seq.Ref ref) {
        this.ref = ref;
    }

    /**
     * Each public constructor calls a different one of these two factories.
     */
    public static native Seq.Ref __NewTopics(long p0);
    public static native Seq.Ref __NewTopicsEmpty();

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Topics)) {
            return false;
        }
        Topics that = (Topics)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Topics").append("{");
        b.append("}");
        return b.toString();
    }
}
