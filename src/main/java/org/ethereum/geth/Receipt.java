/*
 * Wraps a native receipt that can be built from a JSON String or RLP bytes and encoded back to
 * either form. Getters expose the transaction hash, contract address, gas totals, post-state
 * bytes, bloom and logs. toString delegates to the native string method.
 */
package org.ethereum.geth;

import go.Seq;

public final class Receipt implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    public Receipt(Seq.Ref ref) {
        this.ref = ref;
    }

    /**
     * The overload decides the decoder: a String goes to __NewReceiptFromJSON, and a byte array
     * goes to __NewReceiptFromRLP.
     */
    public Receipt(String p0)  {
        this.ref = __NewReceiptFromJSON(p0);
    }

    public Receipt(byte[] p0)  {
        this.ref = __NewReceiptFromRLP(p0);
    }

    /**
     * Both encoders declare Exception, unlike the getters below.
     */
    public native String encodeJSON() throws Exception ;

    public native byte[] encodeRLP() throws Exception ;

    public native Hash getTxHash();

    public native Address getContractAddress();

    public native BigInt getGasUsed();

    public native BigInt getCumulativeGasUsed();

    public native byte[] getPostState();

    public native Bloom getBloom();

    public native Logs getLogs();

    public native String string();

    public static native Seq.Ref __NewReceiptFromJSON(String p0);
    public static native Seq.Ref __NewReceiptFromRLP(byte[] p0);

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Receipt)) {
            return false;
        }
        Receipt that = (Receipt)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Printing a Receipt shows whatever the native string method renders.
     */
    @Override public String toString() {
        return this.string();
    }
}
