package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

/**
 * Wraps a bloom object behind the Seq bridge and exposes it only for reading, as raw bytes or as
 * hex text; no setters are declared.
 */
public final class Bloom implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public Bloom() { this.ref = __New(); }
    
    public static native Seq.Ref __New();
    
    public Bloom(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before returning it, keeping the handle counted
        // while the number is in use.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Bloom compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Bloom)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Every Bloom hashes to 1, consistent with equals.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Bloom").append("{");
        // Produces "Bloom{}" for every instance, since nothing is appended between the braces.
        return b.append("}").toString();
    }
    
    // Methods for Bloom
    
    public native byte[] getBytes();
    
    public native String getHex();
    
}
