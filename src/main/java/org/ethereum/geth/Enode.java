/*
 * Wraps an enode held by the Go side of the gomobile binding, named by the refnum in its Seq.Ref.
 * The URL constructor asks native code to create one, and incRefnum adds a Go-side reference
 * before the handle is passed back across.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Enode implements Seq.Proxy
{
    static {
        // Calling Geth.touch forces the Geth class to initialise, so the binding runtime is set up
        // before any native method here runs.
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Enode(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewEnode(String url);
    public Enode(String url) { this.ref = __NewEnode(url); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Enode)) {
            return false;
        }
        Enode that = (Enode)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Enode").append("{");
        return b.append("}").toString();
    }
}
