package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

/**
 * Holds a message built field by field behind the Seq bridge: from and to as Address proxies, gas
 * as a long, gas price and value as BigInt proxies, and data as bytes. Each field has a getter and
 * setter pair, and none of them is declared to throw, so failures cannot arrive here as checked
 * exceptions.
 */
public final class CallMsg implements Seq.Proxy {
    static { Geth.touch(); }
    
    public final Seq.Ref ref;
    
    
    public CallMsg() { this.ref = __NewCallMsg(); }
    
    public static native Seq.Ref __NewCallMsg();
    
    public CallMsg(Seq.Ref ref) { this.ref = ref; }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        // Bumps the bridge's count for this refnum before returning it, keeping the message
        // counted while the number is in use.
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    // No fields are exposed, so every CallMsg compares equal to any other.
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CallMsg)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Every CallMsg hashes to 1, consistent with equals treating all messages as equal.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CallMsg").append("{");
        return b.append("}").toString();
    }
    
    public native byte[] getData();
    
    public native Address getFrom();
    
    /**
     * Gas travels as a plain long, while gas price and value go through BigInt proxies.
     */
    public native long getGas();
    
    public native BigInt getGasPrice();
    
    public native Address getTo();
    
    public native BigInt getValue();
    
    public native void setData(byte[] p0);
    
    public native void setFrom(Address p0);
    
    public native void setGas(long p0);
    
    public native void setGasPrice(BigInt p0);
    
    public native void setTo(Address p0);
    
    public native void setValue(BigInt p0);
    
}
