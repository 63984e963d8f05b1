package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

/**
 * Proxies a contract binding behind the Seq bridge. call takes CallOpts, a String and two
 * Interfaces values and returns nothing, while transact and transfer take TransactOpts and return
 * a Transaction. All three are declared to throw Exception; getAddress and getDeployer are not.
 */
public final class BoundContract implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    /**
     * Asks the native side for a new object; a binding obtained elsewhere is adopted through the
     * Seq.Ref constructor instead.
     */
    public BoundContract() { this.ref = __New(); }
    
    public static native Seq.Ref __New();
    
    public BoundContract(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the bridge's count for this refnum before handing it out, so the binding
        // stays counted while the number crosses over.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every BoundContract compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BoundContract)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1, matching equals, so a HashSet holds at most one BoundContract.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BoundContract").append("{");
        return b.append("}").toString();
    }
    
    // Methods for BoundContract
    
    public native void call(CallOpts p0, Interfaces p1, String p2, Interfaces p3) throws Exception;
    
    public native Address getAddress();
    
    public native Transaction getDeployer();
    
    public native Transaction transact(TransactOpts p0, String p1, Interfaces p2) throws Exception;
    
    public native Transaction transfer(TransactOpts p0) throws Exception;
    
}
