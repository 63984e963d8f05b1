/*
 * Wraps a Go-side block header that is decoded from RLP bytes or from JSON text. Each getter reads
 * one header field through a native call and returns either a primitive or another handle such as
 * Hash, Address, Bloom, BigInt or Nonce. The header can be encoded back to RLP or JSON.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Header implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Header(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewHeaderFromRLP(byte[] data);
    /**
     * The byte[] and String overloads select the decoder: bytes are read as RLP and strings as
     * JSON. These constructors declare no exception, unlike Geth.newHeaderFromRLP and
     * newHeaderFromJSON.
     */
    public Header(byte[] data) { this.ref = __NewHeaderFromRLP(data); }
    
    public static native Seq.Ref __NewHeaderFromJSON(String data);
    public Header(String data) { this.ref = __NewHeaderFromJSON(data); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native Hash getHash();
    
    public native Hash getParentHash();
    
    public native Hash getUncleHash();
    
    public native Address getCoinbase();
    
    public native Hash getRoot();
    
    public native Hash getTxHash();
    
    public native Hash getReceiptHash();
    
    public native Bloom getBloom();
    
    /**
     * Difficulty comes back as a BigInt handle, while number, gas limit, gas used and time come
     * back as Java longs.
     */
    public native BigInt getDifficulty();
    
    public native long getNumber();
    
    public native long getGasLimit();
    
    public native long getGasUsed();
    
    public native long getTime();
    
    public native byte[] getExtra();
    
    public native Hash getMixDigest();
    
    public native Nonce getNonce();
    
    /**
     * Encoding can fail natively, so both encoders declare Exception.
     */
    public native byte[] encodeRLP() throws Exception;
    
    public native String encodeJSON() throws Exception;
    
    public native String string();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Header)) {
            return false;
        }
        Header that = (Header)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        // Delegates to the native string(), so each call crosses into Go and prints the header's
        // fields.
        return string();
    }
}
