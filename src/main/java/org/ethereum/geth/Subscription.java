/*
 * Handle to a native subscription whose only operation is unsubscribe. It keeps its reference in
 * ref, and the no-argument constructor builds a fresh one with __New.
 */
package org.ethereum.geth;

import go.Seq;

public final class Subscription implements Seq.Proxy {
    static {
        // Runs once at class initialization, before unsubscribe can be called.
        Geth.touch();
    }

    public final Seq.Ref ref;

    public Subscription(Seq.Ref ref) {
        this.ref = ref;
    }

    public Subscription()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    /**
     * Declares no exception, so callers need no try block around it.
     */
    public native void unsubscribe();

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Subscription)) {
            return false;
        }
        Subscription that = (Subscription)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Subscription").append("{");
        b.append("}");
        return b.toString();
    }
}
