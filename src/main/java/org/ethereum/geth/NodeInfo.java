/*
 * Exposes facts about a node through native getters over ref: string identifiers and addresses,
 * two ports returned as long values, and protocol names as a Strings list. Node.getNodeInfo
 * returns this type. Otherwise an instance either adopts a Seq.Ref or asks __New for a fresh
 * reference.
 */
package org.ethereum.geth;

import go.Seq;

public final class NodeInfo implements Seq.Proxy {
    static {
        // Runs once at class initialization, ahead of any native getter.
        Geth.touch();
    }

    public final Seq.Ref ref;

    public native String getID();

    public native String getName();

    public native String getEnode();

    public native String getIP();

    public native long getDiscoveryPort();

    public native long getListenerPort();

    public native String getListenerAddress();

    public native Strings getProtocols();

    public NodeInfo(Seq.Ref ref) {
        this.ref = ref;
    }

    public NodeInfo()  {
        this.ref = __New();
    }

    public static native Seq.Ref __New();

    /**
     * Forwards ref.refnum to Seq.incGoRef and returns the same number.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NodeInfo)) {
            return false;
        }
        NodeInfo that = (NodeInfo)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NodeInfo").append("{");
        b.append("}");
        return b.toString();
    }
}
