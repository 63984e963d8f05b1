/*
 * Wraps a native value reached through ref and offers it two ways: getBytes returns a byte array
 * and getHex a String. An instance either adopts a given Seq.Ref or obtains a new one from __New
 * before any getter runs.
 */
package org.ethereum.geth;

import go.Seq;

public final class Nonce implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    public Nonce(Seq.Ref ref) {
        this.ref = ref;
    }

    public Nonce()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    public native byte[] getBytes();

    public native String getHex();

    /**
     * Passes the stored refnum to Seq.incGoRef and returns it.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Nonce)) {
            return false;
        }
        Nonce that = (Nonce)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Nonce").append("{");
        b.append("}");
        return b.toString();
    }
}
