/*
 * Collects transaction-sending options as native properties over ref. Sender address, nonce,
 * value, gas limit and gas price each have a getter and a setter, while signer and context have
 * only setters. Every accessor reads or writes the native object directly.
 */
package org.ethereum.geth;

import go.Seq;

public final class TransactOpts implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    public native Address getFrom();

    public native void setFrom(Address v);

    /**
     * Nonce and gas limit travel as long values, while value and gas price use BigInt.
     */
    public native long getNonce();

    public native void setNonce(long v);

    public native BigInt getValue();

    public native void setValue(BigInt v);

    public native long getGasLimit();

    public native void setGasLimit(long v);

    public native BigInt getGasPrice();

    public native void setGasPrice(BigInt v);

    /**
     * Signer and Context are write-only here, with no getter to read them back.
     */
    public native void setSigner(Signer v);

    public native void setContext(Context v);

    public TransactOpts(Seq.Ref ref) {
        this.ref = ref;
    }

    public TransactOpts()  {
        this.ref = __New();
    }

    /**
     * The no-argument constructor depends on this factory for a fresh reference.
     */
    public static native Seq.Ref __New();

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TransactOpts)) {
            return false;
        }
        TransactOpts that = (TransactOpts)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TransactOpts").append("{");
        b.append("}");
        return b.toString();
    }
}
