package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

/**
 * Wraps a context object behind the Seq bridge, where withCancel, withDeadline and withTimeout
 * each return a Context proxy, so derived contexts can be chained. The no-argument constructor
 * obtains its starting object from __NewContext.
 */
public final class Context implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public Context() { this.ref = __NewContext(); }
    
    public static native Seq.Ref __NewContext();
    
    public Context(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before handing it out, keeping the context
        // counted while the number crosses over.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Context compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Context)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Every Context hashes to 1, consistent with equals.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Context").append("{");
        return b.append("}").toString();
    }
    
    // Methods for Context
    
    public native Context withCancel();
    
    /**
     * withDeadline takes two longs and withTimeout one; Java only forwards them, so their meaning
     * and allowed range are set natively.
     */
    public native Context withDeadline(long p0, long p1);
    
    public native Context withTimeout(long p0);
    
}
