/*
 * Proxies a sequence of Account handles kept behind the Seq bridge, and get, set and size all act
 * on the native object that ref names. get and set are declared to throw Exception, so a failure
 * reported natively reaches Java as a checked exception.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Accounts implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public Accounts() { this.ref = __New(); }
    
    public static native Seq.Ref __New();
    
    public Accounts(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before handing it out, so the sequence stays
        // counted while the number is passed across.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Accounts compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Accounts)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1, since the array is empty, which keeps hashCode consistent with equals treating
        // all instances as equal.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Accounts").append("{");
        return b.append("}").toString();
    }
    
    // Methods for Accounts
    
    public native Account get(long p0) throws Exception;
    
    public native void set(long p0, Account p1) throws Exception;
    
    public native long size();
    
}
