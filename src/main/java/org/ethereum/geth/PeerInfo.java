/*
 * Describes one peer through native getters over ref: string identifiers, capability names as a
 * Strings list, and local and remote address strings. Instances come from PeerInfos.get or from a
 * constructor. One constructor adopts a Seq.Ref, and the other asks __New for a fresh reference.
 */
package org.ethereum.geth;

import go.Seq;

public final class PeerInfo implements Seq.Proxy {
    static {
        // Runs once at class initialization, before any native getter here can be reached.
        Geth.touch();
    }

    public final Seq.Ref ref;

    public native String getID();

    public native String getName();

    public native Strings getCaps();

    public native String getLocalAddress();

    public native String getRemoteAddress();

    public PeerInfo(Seq.Ref ref) {
        this.ref = ref;
    }

    public PeerInfo()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    /**
     * Forwards ref.refnum to Seq.incGoRef and returns it.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PeerInfo)) {
            return false;
        }
        PeerInfo that = (PeerInfo)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PeerInfo").append("{");
        b.append("}");
        return b.toString();
    }
}
