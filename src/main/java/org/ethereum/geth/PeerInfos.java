/*
 * A native indexed list of PeerInfo values, the type Node.getPeersInfo returns. Callers read the
 * count with size and fetch each element with get using a long index.
 */
package org.ethereum.geth;

import go.Seq;

public final class PeerInfos implements Seq.Proxy {
    static {
        Geth.touch();
    }

    public final Seq.Ref ref;

    /**
     * get declares Exception, so callers must handle it even when looping over indexes 0 to
     * size()-1.
     */
    public native PeerInfo get(long p0) throws Exception ;

    public native long size();

    public PeerInfos(Seq.Ref ref) {
        this.ref = ref;
    }

    public PeerInfos()  {
        this.ref = __New();
    }

    /**
     * The no-argument constructor relies on this factory for its reference.
     */
    public static native Seq.Ref __New();

    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PeerInfos)) {
            return false;
        }
        PeerInfos that = (PeerInfos)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PeerInfos").append("{");
        b.append("}");
        return b.toString();
    }
}
