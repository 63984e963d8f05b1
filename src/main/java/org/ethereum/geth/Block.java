/*
 * Wraps a block object behind the Seq bridge, decoded from bytes or from text and encoded back by
 * encodeRLP and encodeJSON, which are declared to throw Exception. Scalar fields come back as
 * long, and the rest as further proxies such as Hash, Header, Bloom, BigInt, Address, Transactions
 * and Headers. toString gives the native string() result.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Block implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    /**
     * Java picks the byte[] or the String overload by argument type, and each calls a different
     * native factory; with the Seq.Ref constructor also present, new Block(null) is ambiguous and
     * does not compile.
     */
    public Block(byte[] p0) { this.ref = __NewBlockFromRLP(p0); }
    
    public static native Seq.Ref __NewBlockFromRLP(byte[] p0);
    
    
    public Block(String p0) { this.ref = __NewBlockFromJSON(p0); }
    
    public static native Seq.Ref __NewBlockFromJSON(String p0);
    
    public Block(Seq.Ref ref) { this.ref = ref; }

    /**
     * Calls native string(), so the text comes from the wrapped block rather than a fixed class
     * name, and printing costs a bridge call.
     */
    @Override public String toString() { return string(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Increments the bridge's count for this refnum before returning it, so the block stays
        // counted while the number is passed across.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every Block compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Block)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1, so hashing ignores the block's contents just as equals does.
        return Arrays.hashCode(new Object[] {});
    }
    
    // Methods for Block
    
    public native String encodeJSON() throws Exception;
    
    public native byte[] encodeRLP() throws Exception;
    
    public native Bloom getBloom();
    
    public native Address getCoinbase();
    
    public native BigInt getDifficulty();
    
    public native byte[] getExtra();
    
    public native long getGasLimit();
    
    public native long getGasUsed();
    
    public native Hash getHash();
    
    public native Hash getHashNoNonce();
    
    public native Header getHeader();
    
    public native Hash getMixDigest();
    
    public native long getNonce();
    
    public native long getNumber();
    
    public native Hash getParentHash();
    
    public native Hash getReceiptHash();
    
    public native Hash getRoot();
    
    public native long getTime();
    
    public native Transaction getTransaction(Hash p0);
    
    public native Transactions getTransactions();
    
    public native Hash getTxHash();
    
    public native Hash getUncleHash();
    
    public native Headers getUncles();
    
    public native String string();
    
}
