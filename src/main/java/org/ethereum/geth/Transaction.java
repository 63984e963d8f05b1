/*
 * Wraps a native transaction created from individual fields, from a JSON String or from RLP bytes,
 * and encodes back to JSON or RLP. Getters read the hash, nonce, value, gas, gas price, cost,
 * recipient, data and signing hash. getFrom and withSignature each take a BigInt and declare
 * Exception, and withSignature returns a Transaction.
 */
package org.ethereum.geth;

import go.Seq;

public final class Transaction implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    public Transaction(Seq.Ref ref) {
        this.ref = ref;
    }

    /**
     * Passes a long, an Address, three BigInt values and a byte array, in that order, to
     * __NewTransaction.
     */
    public Transaction(long p0, Address p1, BigInt p2, BigInt p3, BigInt p4, byte[] p5)  {
        this.ref = __NewTransaction(p0, p1, p2, p3, p4, p5);
    }

    /**
     * The overload picks the format: a String goes to __NewTransactionFromJSON, and a byte array
     * goes to __NewTransactionFromRLP.
     */
    public Transaction(String p0)  {
        this.ref = __NewTransactionFromJSON(p0);
    }

    public Transaction(byte[] p0)  {
        this.ref = __NewTransactionFromRLP(p0);
    }

    /**
     * Both encoders declare Exception.
     */
    public native String encodeJSON() throws Exception ;

    public native byte[] encodeRLP() throws Exception ;

    public native Hash getHash();

    public native long getNonce();

    public native BigInt getValue();

    public native long getGas();

    public native BigInt getGasPrice();

    public native BigInt getCost();

    /**
     * Unlike the other getters, this one takes a BigInt argument and declares Exception.
     */
    public native Address getFrom(BigInt p0) throws Exception ;

    public native Address getTo();

    public native byte[] getData();

    public native Hash getSigHash();

    /**
     * Takes a byte array and a BigInt and returns a Transaction, and may throw.
     */
    public native Transaction withSignature(byte[] p0, BigInt p1) throws Exception ;

    public native String string();

    public static native Seq.Ref __NewTransaction(long p0, Address p1, BigInt p2, BigInt p3, BigInt p4, byte[] p5);
    public static native Seq.Ref __NewTransactionFromJSON(String p0);
    public static native Seq.Ref __NewTransactionFromRLP(byte[] p0);

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Transaction)) {
            return false;
        }
        Transaction that = (Transaction)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Printing delegates to the native string method.
     */
    @Override public String toString() {
        return this.string();
    }
}
