/*
 * A native list of Transaction values that Java can only read: size reports the count, and get
 * fetches by long index while declaring Exception. It offers no set or append.
 */
package org.ethereum.geth;

import go.Seq;

public final class Transactions implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    /**
     * Callers must handle the declared Exception even for indexes below size().
     */
    public native Transaction get(long p0) throws Exception ;

    public native long size();

    public Transactions(Seq.Ref ref) {
        this.ref = ref;
    }

    public Transactions()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    /**
     * Forwards ref.refnum to Seq.incGoRef and returns that number.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Transactions)) {
            return false;
        }
        Transactions that = (Transactions)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Transactions").append("{");
        b.append("}");
        return b.toString();
    }
}
