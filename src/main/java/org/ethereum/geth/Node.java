/*
 * Wraps a native node behind a Seq.Ref. One constructor builds it from a String and a NodeConfig
 * through __NewNode, and the other adopts an existing reference. The start, stop and query methods
 * are native calls, and start, stop and getEthereumClient declare Exception.
 */
package org.ethereum.geth;

import go.Seq;

public final class Node implements Seq.Proxy {
    static {
        // A static initializer runs once when the class is initialized, so this call precedes
        // every constructor and native call on Node.
        Geth.touch();
    }

    public final Seq.Ref ref;

    public Node(String p0, NodeConfig p1)  {
        this.ref = __NewNode(p0, p1);
    }

    public native void start() throws Exception ;

    public native void stop() throws Exception ;

    public native EthereumClient getEthereumClient() throws Exception ;

    public native NodeInfo getNodeInfo();

    public native PeerInfos getPeersInfo();

    public Node(Seq.Ref ref) {
        this.ref = ref;
    }

    public static native Seq.Ref __NewNode(String p0, NodeConfig p1);

    /**
     * Passes the refnum held in ref to Seq.incGoRef, then returns that same number to the caller.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        Node that = (Node)o;

        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        b.append("}");
        return b.toString();
    }
}
