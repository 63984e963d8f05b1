/*
 * Wraps a handle to an account object kept behind the Seq bridge, so each getter is a native call
 * on the object that ref names. The no-argument constructor asks the native side for a new object,
 * while the Seq.Ref constructor adopts a handle that already exists.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Account implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public Account() { this.ref = __New(); }
    
    public static native Seq.Ref __New();
    
    public Account(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the count the Seq bridge keeps for this refnum before returning it, so the
        // handle stays counted while the number is in use across the bridge.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Account compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Account)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode of an empty array is 1, so every Account hashes to 1; together with
        // equals, a HashSet holds at most one Account.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Account").append("{");
        return b.append("}").toString();
    }
    
    public native Address getAddress();
    
    public native String getURL();
    
}
