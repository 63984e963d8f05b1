package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

/**
 * Carries call options behind the Seq bridge: a pending flag and a gas limit, each with getter and
 * setter, plus a Context. The Context can be set but has no getter here, so it cannot be read back
 * through this class.
 */
public final class CallOpts implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public CallOpts() { this.ref = __NewCallOpts(); }
    
    public static native Seq.Ref __NewCallOpts();
    
    public CallOpts(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the bridge's count for this refnum before returning it, so the options stay
        // counted while the number is passed across.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every CallOpts compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CallOpts)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1 for an empty array, matching equals.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CallOpts").append("{");
        return b.append("}").toString();
    }
    
    public native long getGasLimit();
    
    public native boolean isPending();
    
    public native void setContext(Context p0);
    
    public native void setGasLimit(long p0);
    
    public native void setPending(boolean p0);
    
}
