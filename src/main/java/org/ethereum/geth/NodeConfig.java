/*
 * Holds node settings as eight native getter and setter pairs over a Seq.Ref. The no-argument
 * constructor gets a fresh reference from __NewNodeConfig, and the Seq.Ref constructor adopts one
 * already made. equals, hashCode and toString read every property through those native getters, so
 * each call reflects the values at that moment.
 */
package org.ethereum.geth;

import go.Seq;

public final class NodeConfig implements Seq.Proxy {
    static {
        // A static initializer runs once, before any constructor or native accessor of NodeConfig
        // can run.
        Geth.touch();
    }

    /**
     * Final and assigned by each constructor, so a NodeConfig stays bound to one native object for
     * its whole lifetime.
     */
    public final Seq.Ref ref;

    public NodeConfig()  {
        this.ref = __NewNodeConfig();
    }

    public final native Enodes getBootstrapNodes();
    public final native void setBootstrapNodes(Enodes v);

    public final native long getMaxPeers();
    public final native void setMaxPeers(long v);

    public final native boolean getEthereumEnabled();
    public final native void setEthereumEnabled(boolean v);

    public final native long getEthereumNetworkID();
    public final native void setEthereumNetworkID(long v);

    public final native String getEthereumGenesis();
    public final native void setEthereumGenesis(String v);

    public final native long getEthereumDatabaseCache();
    public final native void setEthereumDatabaseCache(long v);

    public final native String getEthereumNetStats();
    public final native void setEthereumNetStats(String v);

    public final native boolean getWhisperEnabled();
    public final native void setWhisperEnabled(boolean v);

    public NodeConfig(Seq.Ref ref) {
        this.ref = ref;
    }

    public static native Seq.Ref __NewNodeConfig();

    /**
     * Hands ref.refnum to Seq.incGoRef and returns that number unchanged.
     */
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NodeConfig)) {
            return false;
        }
        // The cast cannot fail after the instanceof check. The object-valued properties below
        // compare null-safely: two nulls match, null against non-null fails, and otherwise equals
        // decides.
        NodeConfig that = (NodeConfig)o;
        { Enodes a = getBootstrapNodes(); Enodes b = that.getBootstrapNodes();if (a == null) { if (b != null) return false; } else if (!a.equals(b)) return false;}
        // Primitive long and boolean properties compare with != instead, and the first mismatch
        // returns false.
        if (getMaxPeers() != that.getMaxPeers()) { return false; }
        if (getEthereumEnabled() != that.getEthereumEnabled()) { return false; }
        if (getEthereumNetworkID() != that.getEthereumNetworkID()) { return false; }
        { String a = getEthereumGenesis(); String b = that.getEthereumGenesis();if (a == null) { if (b != null) return false; } else if (!a.equals(b)) return false;}
        if (getEthereumDatabaseCache() != that.getEthereumDatabaseCache()) { return false; }
        { String a = getEthereumNetStats(); String b = that.getEthereumNetStats();if (a == null) { if (b != null) return false; } else if (!a.equals(b)) return false;}
        if (getWhisperEnabled() != that.getWhisperEnabled()) { return false; }
        return true;
    }
    /**
     * Boxes the primitives and hashes all eight properties in the same order that equals compares
     * them, so equal configs hash alike. A null Enodes or String element contributes 0 in
     * Arrays.hashCode.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            getBootstrapNodes(), Long.valueOf(getMaxPeers()), Boolean.valueOf(getEthereumEnabled()), Long.valueOf(getEthereumNetworkID()), getEthereumGenesis(), Long.valueOf(getEthereumDatabaseCache()), getEthereumNetStats(), Boolean.valueOf(getWhisperEnabled())
        });
    }

    /**
     * Writes Name:value pairs, each followed by a comma including the last, for example
     * NodeConfig{BootstrapNodes:null,MaxPeers:25,...,WhisperEnabled:false,}. A null object appends
     * as the text null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NodeConfig").append("{");
        b.append("BootstrapNodes:").append(getBootstrapNodes()).append(",");
        b.append("MaxPeers:").append(getMaxPeers()).append(",");
        b.append("EthereumEnabled:").append(getEthereumEnabled()).append(",");
        b.append("EthereumNetworkID:").append(getEthereumNetworkID()).append(",");
        b.append("EthereumGenesis:").append(getEthereumGenesis()).append(",");
        b.append("EthereumDatabaseCache:").append(getEthereumDatabaseCache()).append(",");
        b.append("EthereumNetStats:").append(getEthereumNetStats()).append(",");
        b.append("WhisperEnabled:").append(getWhisperEnabled()).append(",");
        b.append("}");
        return b.toString();
    }
}
