/*
 * Reports sync state as five long counters read through native getters: starting, current and
 * highest block numbers, plus pulled and known state counts. No setters exist, so Java code can
 * only read them.
 */
package org.ethereum.geth;

import go.Seq;

public final class SyncProgress implements Seq.Proxy {
    static {
        // Runs once at class initialization, ahead of every getter.
        Geth.touch();
    }

    public final Seq.Ref ref;

    public native long getStartingBlock();

    public native long getCurrentBlock();

    public native long getHighestBlock();

    public native long getPulledStates();

    public native long getKnownStates();

    public SyncProgress(Seq.Ref ref) {
        this.ref = ref;
    }

    public SyncProgress()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    /**
     * Passes ref.refnum to Seq.incGoRef and returns that number.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SyncProgress)) {
            return false;
        }
        SyncProgress that = (SyncProgress)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SyncProgress").append("{");
        b.append("}");
        return b.toString();
    }
}
